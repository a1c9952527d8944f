/*
 * Receives events coming from web content: raw JSON messages, button clicks, instruction and
 * content actions, URL loads, back, error and dismiss. Instruction, content and error actions
 * arrive alongside a type string.
 */
package is.leap.android.aui.ui.web;

import is.leap.android.core.data.model.Instruction;
import is.leap.android.core.data.model.WebContentAction;

import org.json.JSONObject;

public interface WebContentHandler {
    void onMessage(JSONObject message);

    void onClickAction(String buttonType);

    void onInstructionAction(String type, Instruction instruction);

    void onInstructionLocaleAction(String type, Instruction instruction, String newLocale);

    void onContentAction(String type, WebContentAction action);

    void onLoadUrl(String url);

    void onContentActionWithUrl(String type, WebContentAction action);

    void onBackAction();

    void onErrorAction(String type);

    void onDismissAction();
}
