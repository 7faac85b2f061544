// Stand-in for the Mobcells SDK's session helper c: an empty helper passed to r.a.
package com.mobcells;

public class c {
}
