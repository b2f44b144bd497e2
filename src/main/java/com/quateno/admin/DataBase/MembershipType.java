/*
 * Holds one membership type as plain mutable fields with getters and setters and no checks, so a
 * new instance has null pk and name and both flags false until they are set; pk is kept as text,
 * not a number.
 */
package com.quateno.admin.DataBase;

public class MembershipType {
    private String pk;
    private String name;
    private boolean is_default;
    private boolean show_on_registration;

    public String getPk() {
        return pk;
    }

    public void setPk(String pk) {
        this.pk = pk;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean is_default() {
        return is_default;
    }

    public void setIs_default(boolean is_default) {
        this.is_default = is_default;
    }

    public boolean isShow_on_registration() {
        return show_on_registration;
    }

    public void setShow_on_registration(boolean show_on_registration) {
        this.show_on_registration = show_on_registration;
    }
}
