package applock.code.mf.mfapplock.model;

/**
 * One row of a list. label is the package name, or "TITLE"/"SPLITER" for a section row; path is
 * the display name, or a title's text; packageName is the row's description ("1" or "0" for a
 * third-party or system app, else a type string); type is an icon resource id, where -1 means the
 * installed package's own icon; enabled means locked, or ticked.
 */
public class AppInfo {

    private String label;
    private String path;
    private String packageName;
    private int type;
    private boolean enabled;

    public AppInfo() {
    }

    public AppInfo(String label, String path, String packageName, int type, boolean enabled) {
        this.label = label;
        this.path = path;
        this.packageName = packageName;
        this.type = type;
        this.enabled = enabled;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
