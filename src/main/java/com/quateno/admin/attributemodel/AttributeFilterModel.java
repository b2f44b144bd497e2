/*
 * Holds one filter group and the values under it. The group's id, name and list object stay fixed,
 * while each value carries a checked flag that can be flipped as the user ticks boxes.
 */
package com.quateno.admin.attributemodel;

import java.util.ArrayList;

/**
 * An attribute group of the filter screen (such as Color) and its values, each with the state of
 * its check box.
 */
public class AttributeFilterModel {
    private final String id;
    private final String name;
    /**
     * Starts empty and is handed out as is by getValues, so callers fill and edit this same list
     * in place.
     */
    private final ArrayList<Value> values = new ArrayList<>();

    public AttributeFilterModel(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public ArrayList<Value> getValues() {
        return values;
    }

    public static class Value {
        private final String id;
        private final String name;
        private boolean checked;

        public Value(String id, String name) {
            this.id = id;
            this.name = name;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }
    }
}
