package is.leap.android.core.contextdetection.detector;

import android.webkit.WebView;

import is.leap.android.core.data.model.AssistInfo;
import is.leap.android.core.data.model.ContextGroup;
import is.leap.android.core.data.model.Instruction;
import is.leap.android.core.data.model.LeapContext;

/**
 * Handles the instruction associated with a detected context.
 * <p>
 * <ul>
 *     <li>Resolves native instruction targets from identifiers</li>
 *     <li>Passes the WebView to web instructions</li>
 *     <li>Notifies the registered callback when an instruction is handled</li>
 * </ul>
 */
public class InstructionDetector extends ContextResolver {
  private final InstructionDetector.InstructionCallback callback;

  public InstructionDetector(InstructionDetector.InstructionCallback callback) {
    this.callback = callback;
  }

  /**
   * Handles the instruction for the provided context.
   * <p>
   * If the instruction targets web content, the WebView is set on it;
   * otherwise, the instruction's view target is resolved locally.
   *
   * @param context the detected context that triggered the instruction
   * @param eventName event name passed to the callback
   * @param group the active context group
   * @param instruction the instruction to be handled
   * @param webView the WebView used for web-based instructions
   * @param screenName screen name passed to the callback
   * @param timeSpentOnScreen time value passed to the callback
   */
  public void handleInstruction(
      LeapContext context,
      String eventName,
      ContextGroup group,
      Instruction instruction,
      WebView webView,
      String screenName,
      long timeSpentOnScreen) {
    // A null instruction produces no callback at all.
    if (instruction == null) return;
    AssistInfo assistInfo = instruction.assistInfo;
    // Without assistInfo nothing is resolved, and the callback still reports the web path with the
    // WebView.
    if (assistInfo != null) {
      if (assistInfo.isWeb) {
        instruction.setContainerView(webView);
      } else {
        // The native path reports a null WebView with isWebEnabled false; the return keeps the
        // web-path callback below from firing as well.
        resolveInstructionView(group, instruction);
        if (callback != null)
          callback.onInstructionHandled(context, eventName, group, instruction, null, false, screenName, timeSpentOnScreen);
        return;
      }
    }
    if (callback != null)
      callback.onInstructionHandled(context, eventName, group, instruction, webView, true, screenName, timeSpentOnScreen);
  }

  /**
   * Callback for events fired by {@link #handleInstruction(LeapContext, String, ContextGroup, Instruction, WebView, String, long)}
   */
  public interface InstructionCallback {
    void onInstructionHandled(
        LeapContext context,
        String event,
        ContextGroup group,
        Instruction instruction,
        WebView webView,
        boolean isWebEnabled,
        String screenName,
        long timeSpentOnScreen);
  }
}
