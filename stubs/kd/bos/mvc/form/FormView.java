// Stand-in of the form platform (kd.bos), not the platform: an open form, recording what it was asked to show.
package kd.bos.mvc.form;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.PageCache;
import kd.bos.form.control.Control;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * Keeps in public lists and maps what a plug-in asks the form to show, where the platform renders
 * it in the client: tips, successes, shown forms, visibility by key, refreshed keys and operation
 * results.
 */
public class FormView implements IFormView {
    public final List<String> tips = new ArrayList<>();
    public final List<String> successes = new ArrayList<>();
    public final List<FormShowParameter> shownForms = new ArrayList<>();
    public final Map<String, Boolean> visible = new HashMap<>();
    public final List<String> updatedViews = new ArrayList<>();
    public final List<String> invokedOperations = new ArrayList<>();
    public final List<OperationResult> operationResults = new ArrayList<>();
    private final List<AbstractFormPlugin> plugins = new ArrayList<>();
    private final FormShowParameter formShowParameter;
    private final FormDataModel model;
    private final PageCache pageCache = new PageCache();
    private final Map<String, Control> controls = new HashMap<>();
    private final Set<String> customControls = new HashSet<>();

    public FormView(FormShowParameter formShowParameter) {
        this.formShowParameter = formShowParameter;
        this.model = new FormDataModel(formShowParameter.getFormId(), plugins);
    }

    /** The form's metadata: a control on it. */
    public <T extends Control> T addControl(String key, T control) {
        control.setKey(key);
        control.setView(this);
        controls.put(key, control);
        return control;
    }

    /** The form's metadata: a plug-in of it. */
    public void addPlugin(AbstractFormPlugin plugin) {
        plugin.setView(this);
        plugins.add(plugin);
    }

    @Override
    public FormDataModel getModel() {
        return model;
    }

    @Override
    public String getEntityId() {
        return formShowParameter.getFormId();
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    @Override
    public PageCache getPageCache() {
        return pageCache;
    }

    /** A custom control is asked of the plug-ins once, and from then on the one they gave is returned. */
    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        if (customControls.remove(key)) {
            OnGetControlArgs args = new OnGetControlArgs(key, controls.get(key));
            plugins.forEach(plugin -> plugin.onGetControl(args));
            controls.put(key, args.getControl());
        }
        return (T) controls.get(key);
    }

    @Override
    public void addCustomControls(String... keys) {
        customControls.addAll(java.util.Arrays.asList(keys));
    }

    @Override
    public void updateView(String key) {
        updatedViews.add(key);
    }

    @Override
    public void setVisible(Boolean isVisible, String... keys) {
        for (String key : keys) {
            visible.put(key, isVisible);
        }
    }

    @Override
    public void showForm(FormShowParameter parameter) {
        shownForms.add(parameter);
    }

    @Override
    public void showTipNotification(String message) {
        tips.add(message);
    }

    @Override
    public void showSuccessNotification(String message) {
        successes.add(message);
    }

    @Override
    public void showOperationResult(OperationResult result) {
        operationResults.add(result);
    }

    @Override
    public void invokeOperation(String operateKey) {
        // Only the key is recorded. The platform runs the operation, and with it the plug-ins'
        // beforeDoOperation and afterDoOperation, but nothing runs here.
        invokedOperations.add(operateKey);
    }
}
