package is.leap.android.core.data.model.h0;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One alternative of a segment: it holds when none of its rules is violated.
 */
public class OrBlock {
    final List<Rule> rules;

    private OrBlock(List<Rule> rules) {
        this.rules = rules;
    }

    /**
     * A missing "rules" gives no rules, which always holds.
     */
    static OrBlock fromJson(JSONObject json) throws JSONException {
        List<Rule> rules = new ArrayList<>();
        JSONArray rulesJson = json.optJSONArray("rules");
        for (int i = 0; rulesJson != null && i < rulesJson.length(); i++) {
            rules.add(Rule.fromJson(rulesJson.getJSONObject(i)));
        }
        return new OrBlock(rules);
    }
}
