// Stand-in of the form platform (kd.bos), not the platform: form metadata; an entity's list opens in bos_list unless the host's metadata names another.
package kd.bos.form;

import java.util.HashMap;
import java.util.Map;

public class FormMetadataCache {
    /** Entity to its list form, as the host's metadata gives it. */
    public static final Map<String, String> LIST_FORMS = new HashMap<>();

    public static FormConfig getListFormConfig(String entityId) {
        return new FormConfig(LIST_FORMS.getOrDefault(entityId, "bos_list"));
    }
}
