// Stand-in of the form platform (kd.bos), not the platform: an entity's form settings.
package kd.bos.form;

public class FormConfig {
    private final String listFormId;

    FormConfig(String listFormId) {
        this.listFormId = listFormId;
    }

    public String getListFormId() {
        return listFormId;
    }
}
