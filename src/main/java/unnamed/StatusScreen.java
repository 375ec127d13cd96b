package unnamed;

import calrarel.CalraRel;

import shm.mobile.shmessenger.Main;
import shm.mobile.shmessenger.ServerSession;

public final class StatusScreen extends Form2 implements ChoiceListener, MenuListener {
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
        StatusScreen self = this;
        this.setCommandListener((MenuListener) self);
        this.addCommand(self.settingsCommand);
        this.setRightCommand(self.cancelCommand);
        self.statusCombo = new DropDownList(self, Strings.get("statusComboCaption"));
        self.statusCombo.addItem(Strings.get("statusAvailable"));
        self.statusCombo.addItem(Strings.get("statusBusy"));
        self.statusCombo.addItem(Strings.get("statusAway"));
        self.statusCombo.addItem(Strings.get("statusInvisible"));
        self.statusCombo.addItem("shMessenger Mobile");
        self.statusCombo.setListener((ChoiceListener) self);
        self.customStatusField = new Container(self, Strings.get("statusCustomCaption"), true, false);
        String saved = (String) Main.settings.get("customStatus");
        if (saved != null) {
            self.customStatusField.setText(saved);
        }
        self.addComponent((Component) self.statusCombo);
        if (self.statusCombo.getSelectedIndex() < 3) {
            self.addComponent((Component) self.customStatusField);
        }
    }

    public final void onCommand(MenuItem cmd) {
        if (cmd.equals(this.cancelCommand)) {
            AppController.instance.showMainScreen();
        } else if (cmd.equals(this.settingsCommand)) {
            if (Main.session != null) {
                if (this.statusCombo.getSelectedIndex() == 4) {
                    Main.session.setStatus(0, "I'm on shMessenger Mobile http://www.chat-client.example/");
                } else {
                    ServerSession session = Main.session;
                    StatusScreen self = this;
                    int status = -1;
                    switch (self.statusCombo.getSelectedIndex()) {
                        case 0: status =  0; break;
                        case 1: status =  2; break;
                        case 2: status =  3; break;
                        case 3: status =  1; break;
                    }
                    session.setStatus(status, this.customStatusField.getText());
                }
            }
            Main.settings.put("customStatus", this.customStatusField.getText());
            AppController.instance.showMainScreen();
        }
    }

    public final void onChoiceChanged(int statusIndex) {
        if (statusIndex < 3) {
            if (!this.customStatusField.isAttached()) {
                this.addComponent((Component) this.customStatusField);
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
