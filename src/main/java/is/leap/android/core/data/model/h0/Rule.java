/*
 * Evaluates one targeting condition against property values. fromJson reads every field except
 * unit as a required string and maps the type and operator names onto enums. isViolated routes by
 * data type: string properties come from defaultValues, while integer, time and version-code
 * properties come from customValues, and the match result is inverted. Each match method parses
 * the stored value as needed and accepts only the operators that fit its data type.
 */
package is.leap.android.core.data.model.h0;

import java.util.Map;

import is.leap.android.core.LeapLogger;
import is.leap.android.core.util.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Rule {
    public final String id;
    public final String name;
    public final PropertyType propertyType;
    public final String propertyKey;
    public final DataType dataType;
    public final Operator operator;
    public final String value;
    public final String unit;

    private Rule(String id, String name, PropertyType propertyType, String propertyKey, DataType dataType, Operator operator, String value, String unit) {
        this.id = id;
        this.name = name;
        this.propertyType = propertyType;
        this.propertyKey = propertyKey;
        this.dataType = dataType;
        this.operator = operator;
        this.value = value;
        this.unit = unit;
    }

    static Rule fromJson(JSONObject json) throws JSONException {
        // These fields are read with getString, so a missing one throws JSONException and no rule
        // is built.
        String id = json.getString("id");
        String name = json.getString("name");
        String propertyTypeName = json.getString("propertyType");
        String propertyKey = json.getString("propertyKey");
        String dataTypeName = json.getString("dataType");
        String operatorName = json.getString("operator");
        String value = json.getString("value");
        // unit is optional and is only consulted by time rules.
        String unit = JsonUtils.getOptionalString(json, "unit");
        // valueOf throws IllegalArgumentException for any name that does not exactly match an enum
        // constant, so one unknown name rejects the whole rule.
        return new Rule(id, name, PropertyType.valueOf(propertyTypeName), propertyKey, DataType.valueOf(dataTypeName), Operator.valueOf(operatorName), value, unit);
    }

    /**
     * Returns true when the rule fails. A property missing from its map makes the match method
     * return false, so it also counts as violated.
     */
    boolean isViolated(Map<String, Long> customValues, Map<String, String> defaultValues) {
        // An incomplete rule counts as violated.
        if (this.value == null || this.propertyKey == null || this.operator == null) {
            return true;
        }
        boolean isValid;
        switch (dataType) {
            case STRING:
                LeapLogger.logConfig("Rule: propertyValue for propertyKey: " + propertyKey + " is " + defaultValues.get(propertyKey));
                isValid = matchesString(defaultValues.get(propertyKey));
                break;
            case INTEGER:
                LeapLogger.logConfig("Rule: propertyValue for propertyKey: " + propertyKey + " is " + String.valueOf(customValues.get(propertyKey)));
                isValid = matchesInteger(customValues.get(propertyKey));
                break;
            case TIME:
                LeapLogger.logConfig("Rule: propertyValue for propertyKey: " + propertyKey + " is " + String.valueOf(customValues.get(propertyKey)));
                isValid = matchesTime(customValues.get(propertyKey));
                break;
            case APP_VERSION_CODE:
                LeapLogger.logConfig("Rule: propertyValue for propertyKey: " + propertyKey + " is " + String.valueOf(customValues.get(propertyKey)));
                isValid = matchesVersionCode(customValues.get(propertyKey));
                break;
            default:
                throw new IllegalArgumentException("Invalid dataType");
        }
        return !isValid;
    }


    /**
     * The comparisons unbox the Long argument, so values are compared numerically rather than by
     * reference.
     */
    private boolean matchesInteger(Long value) {
        if (value == null) {
            return false;
        }
        // The stored value is parsed on each call. A non-numeric value throws
        // NumberFormatException, and operators such as IS throw IllegalArgumentException here.
        switch (operator) {
            case IS_EQUAL_TO:
                return value == Long.parseLong(this.value);
            case IS_NOT_EQUAL_TO:
                return value != Long.parseLong(this.value);
            case GREATER_THAN:
                return value > Long.parseLong(this.value);

            case LESS_THAN:
                return value < Long.parseLong(this.value);
            default:
                throw new IllegalArgumentException("Invalid Operator key for integer");
        }
    }
    private boolean matchesTime(Long value) {
        if (value == null) {
            return false;
        }
        // Hours scale the stored value by 3600 and Minutes by 60, and any other unit stays at 1,
        // so the property is treated as seconds. For example, value 2 with unit Hours and
        // TIME_ELAPSED_GREATER_THAN matches a property of 9000, because 9000 > 7200.
        long unit = 1;
        if (this.unit != null && !this.unit.isEmpty()) {
            switch (this.unit) {
                case "Hours":
                    unit = 3600;
                    break;
                case "Minutes":
                    unit = 60;
                    break;
            }
        }
        switch (operator) {
            case TIME_ELAPSED_GREATER_THAN:
                return value > Long.parseLong(this.value) * unit;

            case TIME_ELAPSED_LESS_THAN:
                return value < Long.parseLong(this.value) * unit;
            default:
                throw new IllegalArgumentException("Invalid Operator key for integer");
        }
    }

    private boolean matchesVersionCode(Long value) {
        if (value == null) {
            return false;
        }
        // Version codes also accept the inclusive operators but not IS_NOT_EQUAL_TO; for example,
        // value 120 with GREATER_THAN_OR_EQUAL_TO matches a code of 120.
        switch (operator) {
            case IS_EQUAL_TO:
                return value == Long.parseLong(this.value);
            case GREATER_THAN:
                return value > Long.parseLong(this.value);
            case LESS_THAN:
                return value < Long.parseLong(this.value);
            case GREATER_THAN_OR_EQUAL_TO:
                return value >= Long.parseLong(this.value);
            case LESS_THAN_OR_EQUAL_TO:
                return value <= Long.parseLong(this.value);
            default:
                throw new IllegalArgumentException("Invalid Operator key for app version code");
        }
    }

    private boolean matchesString(String value) {
        if (value == null) {
            return false;
        }
        // Only IS and IS_NOT apply, and the comparison is exact and case-sensitive.
        switch (operator) {
            case IS:
                return value.equals(this.value);
            case IS_NOT:
                return !value.equals(this.value);
            default:
                throw new IllegalArgumentException("Invalid Operator key for String");
        }
    }

    @Override
    public String toString() {
        // This text appears in the segment log line that names the failing rule.
        return "Rule{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", propertyType=" + propertyType +
                ", propertyKey='" + propertyKey + '\'' +
                ", dataType=" + dataType +
                ", operator=" + operator +
                ", value='" + value + '\'' +
                ", unit='" + unit + '\'' +
                '}';
    }
}
