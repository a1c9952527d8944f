package is.leap.android.core.data.model;

import java.util.List;

/**
 * The detectable part shared by stages, flow steps, assists and discoveries: identifiers, weight,
 * tagged events and trigger. Contexts sort by priority, lowest first.
 */
public class LeapContext implements Comparable<LeapContext> {
    public final int id;
    public final String name;
    public final List<String> nativeIdentifiers;
    public final List<String> webIdentifiers;
    public final int weight;
    public final TaggedEvents taggedEvents;
    public final boolean checkpoint;
    public final Trigger trigger;
    public final String uniqueID;
    public final boolean hasWebIdentifiers;
    public Instruction instruction;
    private int priority;

    public LeapContext(int id, String name, List<String> nativeIdentifiers, List<String> webIdentifiers, int weight,
                       TaggedEvents taggedEvents, boolean checkpoint, Trigger trigger, String uniqueID, Instruction instruction) {
        this.id = id;
        this.name = name;
        this.nativeIdentifiers = nativeIdentifiers;
        this.webIdentifiers = webIdentifiers;
        this.weight = weight;
        this.taggedEvents = taggedEvents;
        this.checkpoint = checkpoint;
        this.trigger = trigger;
        this.uniqueID = uniqueID;
        this.instruction = instruction;
        this.hasWebIdentifiers = webIdentifiers != null && !webIdentifiers.isEmpty();
        this.priority = id;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    /**
     * A checkpoint marks progress through a flow.
     */
    public boolean isFlowTrackable() {
        return checkpoint;
    }

    public boolean requiresNativeMatch() {
        return nativeIdentifiers != null && !nativeIdentifiers.isEmpty();
    }

    /**
     * Tagged events are the clicks a context listens for.
     */
    public boolean hasClickTarget() {
        return taggedEvents != null;
    }

    /**
     * A stage carries its own instruction; other contexts carry the one given at construction.
     */
    public static Instruction getInstruction(LeapContext context) {
        if (context == null) return null;
        if (context instanceof Stage) return ((Stage) context).instruction;
        return context.instruction;
    }

    @Override
    public int compareTo(LeapContext other) {
        return priority < other.priority ? -1 : (priority == other.priority ? 0 : 1);
    }
}
