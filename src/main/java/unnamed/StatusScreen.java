/*
 * Form for choosing a presence status and an optional custom message. The drop-down lists four
 * statuses plus a fixed promotional entry; the custom text field is shown only for the first three
 * and is prefilled from saved settings. Set sends the status to the current session if there is
 * one, stores the custom text and returns to the main screen; cancel only returns.
 */
package unnamed;

import calrarel.CalraRel;

import shm.mobile.shmessenger.Main;

public final class StatusScreen extends FormPanel implements ChoiceListener, MenuListener {
    private final MenuItem settingsCommand;
    private final MenuItem cancelCommand;
    private DropDownList statusCombo;
    private Container customStatusField;

    static {
        CalraRel.classLoaded("eu");
    }

    public StatusScreen(ScreenManager mgr) {
        super(mgr, new VerticalLayout());
        this.settingsCommand = new MenuItem(this, Strings.get("settingsSet"));
        this.cancelCommand = new MenuItem(this, Strings.get("shGUICmdCancel"));
        this.setTitle(Strings.get("statusTitle"));
        this.setCommandListener(this);
        this.addCommand(this.settingsCommand);
        this.setRightCommand(this.cancelCommand);
        this.statusCombo = new DropDownList(this, Strings.get("statusComboCaption"));
        this.statusCombo.addItem(Strings.get("statusAvailable"));
        this.statusCombo.addItem(Strings.get("statusBusy"));
        this.statusCombo.addItem(Strings.get("statusAway"));
        this.statusCombo.addItem(Strings.get("statusInvisible"));
        this.statusCombo.addItem("shMessenger Mobile");
        this.statusCombo.setListener(this);
        this.customStatusField = new Container(this, Strings.get("statusCustomCaption"), true, false);
        String saved = (String) Main.settings.get("customStatus");
        if (saved != null) {
            this.customStatusField.setText(saved);
        }
        this.addComponent(this.statusCombo);
        // The field is added only when the initial selection is one of the first three entries.
        if (this.statusCombo.getSelectedIndex() < 3) {
            this.addComponent(this.customStatusField);
        }
    }

    public final void onCommand(MenuItem cmd) {
        if (cmd.equals(this.cancelCommand)) {
            AppController.instance.showMainScreen();
        } else if (cmd.equals(this.settingsCommand)) {
            if (Main.session != null) {
                // Index 4, the promotional entry, sends status 0 with a fixed text instead of the
                // custom field.
                if (this.statusCombo.getSelectedIndex() == 4) {
                    Main.session.setStatus(0, "I'm on shMessenger Mobile http://www.chat-client.example/");
                } else {
                                int status = -1;
                    // Combo positions map to the codes passed to setStatus: available 0, busy 2,
                    // away 3, invisible 1, e.g. choosing away sends 3 with the custom text.
                    switch (this.statusCombo.getSelectedIndex()) {
                        case 0: status =  0; break;
                        case 1: status =  2; break;
                        case 2: status =  3; break;
                        case 3: status =  1; break;
                    }
                    Main.session.setStatus(status, this.customStatusField.getText());
                }
            }
            // The custom text is saved even without a session, so the form shows it next time.
            Main.settings.put("customStatus", this.customStatusField.getText());
            AppController.instance.showMainScreen();
        }
    }

    /**
     * Keeps the text field in step with the choice: attached for indices 0 to 2, detached for
     * invisible and the promotional entry; the attachment check prevents adding it twice.
     */
    public final void onChoiceChanged(int statusIndex) {
        if (statusIndex < 3) {
            if (!this.customStatusField.isAttached()) {
                this.addComponent(this.customStatusField);
            }
        } else if (this.customStatusField.isAttached()) {
            this.removeComponent(this.customStatusField);
        }
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("eu");
    }

    public static void staticSuperCleaningRoutine() {}
}
