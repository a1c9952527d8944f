package is.leap.android.core.data.model;

import java.util.List;

/**
 * A context that belongs to a deployed project: an assist or a discovery.
 */
public class ActiveContext extends LeapContext {
    public final ProjectParam projectParam;

    public ActiveContext(int id, String name, List<String> nativeIdentifiers, List<String> webIdentifiers, int weight,
                         TaggedEvents taggedEvents, Trigger trigger, Instruction instruction, ProjectParam projectParam) {
        super(id, name, nativeIdentifiers, webIdentifiers, weight, taggedEvents, false, trigger, null, instruction);
        this.projectParam = projectParam;
    }
}
