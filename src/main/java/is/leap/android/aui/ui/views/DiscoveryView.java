package is.leap.android.aui.ui.views;

import is.leap.android.aui.ui.UIContextHandler;
import is.leap.android.core.data.model.IconSetting;
import is.leap.android.core.data.model.Instruction;

import java.util.Set;

/**
 * Shows a discovery's instruction through the UI hub, as the assist its instruction names.
 */
public class DiscoveryView {
    private final UIContextHandler host;
    private Instruction instruction;

    public DiscoveryView(UIContextHandler host) {
        this.host = host;
    }

    public void setInstruction(Instruction instruction) {
        this.instruction = instruction;
    }

    public void show(String type, IconSetting iconSetting, String audioLocale, Set<String> flowProjectIds) {
        if (instruction == null) return;
        host.showInstruction(type, instruction, iconSetting, audioLocale);
    }

    public void hide() {
        host.hideInstruction();
    }

    /**
     * Ends the shown instruction: its views go and its sound stops.
     */
    public void onDismissed() {
        host.endInstruction();
    }

    public void reset() {
        instruction = null;
        host.endInstruction();
    }
}
