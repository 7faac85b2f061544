/*
 * Plain data holder for one list row, read and written only through its getters and setters. The
 * no-argument constructor leaves every String field null, iconRes 0 and enabled false, so a row
 * built that way must be filled in before it can be shown.
 */
package applock.code.mf.mfapplock.model;

/**
 * One row of a list. packageName is the package name, or "TITLE"/"SPLITER" for a section row;
 * name is the display name, or a title's text; description is "1" or "0" for a third-party or
 * system app, else a type string; iconRes is an icon resource id, where -1 means the installed
 * package's own icon; enabled means locked, or ticked.
 */
public class AppInfo {

    private String packageName;
    private String name;
    private String description;
    private int iconRes;
    private boolean enabled;

    public AppInfo() {
    }

    /**
     * Stores the arguments as given with no checks, so null strings and any iconRes are accepted
     * and a section row can carry its marker in packageName.
     */
    public AppInfo(String packageName, String name, String description, int iconRes, boolean enabled) {
        this.packageName = packageName;
        this.name = name;
        this.description = description;
        this.iconRes = iconRes;
        this.enabled = enabled;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getIconRes() {
        return iconRes;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
