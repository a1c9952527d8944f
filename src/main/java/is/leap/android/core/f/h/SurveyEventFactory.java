/*
 * Turns a survey response's "body" array into one "wf_survey" event per answer object, stamping
 * each with project, session and user fields taken from the builder. create returns a
 * SurveyEventBuilder, and setLanguage and setElementName can be chained before buildEvents. The
 * builder fixes its uuid and timestamp at construction, so every event from one builder shares
 * "wfe_id" and "wfe_timestamp", while "wfe_event_id" is new per answer. buildPayload then folds
 * such a list into one "survey_submit" payload with a question/answer array.
 */
package is.leap.android.core.f.h;

import is.leap.android.core.data.model.ProjectParam;
import is.leap.android.core.util.AppUtils;
import is.leap.android.core.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SurveyEventFactory {

    public static SurveyEventBuilder create(JSONObject response, ProjectParam projectParam, String sessionId, String userId) {
        return new SurveyEventBuilder(response, projectParam, sessionId, userId);
    }

    /**
     * Needs a non-empty list, since events.get(0) throws on an empty one. A JSONException, for
     * example a missing "wfe_survey_question", stops filling but still returns the partly built
     * payload. Two events produce a "data" array of two {questionId, question, answer} objects.
     */
    public static JSONObject buildPayload(List<JSONObject> events, ProjectParam projectParam) {
        JSONObject payload = new JSONObject();
        try {
            // Header fields come from the first event only, which works because all events from
            // one builder carry the same id, timestamp and survey name.
            JSONObject first = (JSONObject) events.get(0).get("properties");
            payload.putOpt("id", first.getString("wfe_id"));
            payload.putOpt("timestamp", first.getString("wfe_timestamp"));
            payload.putOpt("language", first.opt("wfe_language"));
            payload.putOpt("projectName", first.getString("wfe_survey_name"));
            payload.putOpt("deploymentVersion", projectParam.deploymentVersion);
            payload.putOpt("eventName", "survey_submit");
            payload.putOpt("projectId", projectParam.projectId);
            payload.putOpt("isDeploymentTypeLink", projectParam.isLinkDeployment());
            JSONArray dataArray = new JSONArray();

            for (JSONObject data : events) {
                JSONObject dataObj = new JSONObject();
                JSONObject properties = (JSONObject) data.get("properties");
                dataObj.putOpt("questionId", properties.getString("wfe_survey_question_id"));
                dataObj.putOpt("question", properties.getString("wfe_survey_question"));
                // Reads the "wfu_" key that buildEvents moved the answer to.
                dataObj.putOpt("answer", properties.getString("wfu_survey_answer"));
                dataArray.put(dataObj);
            }
            payload.putOpt("data", dataArray);
        } catch (JSONException ignore) {
        }
        return payload;
    }

    /**
     * Mutates the input by removing "required", then nests it under a new "properties" object.
     */
    private static JSONObject wrapInProperties(JSONObject input) {
        input.remove("required");
        JSONObject properties = new JSONObject();
        try {
            properties.put("properties", input);
        } catch (JSONException ignored) {
        }
        return properties;
    }

    public static class SurveyEventBuilder {

        private final JSONObject payload;
        private final String deploymentId;
        private final String projectId;
        private final String appId;
        private final String timestamp;
        private final String sessionId;
        private final String surveyId;
        private final String surveyName;
        private final String surveyDeploymentId;
        private final String leapId;
        private final String surveyDeploymentVersion;
        private final String userId;
        private String language;
        private String elementName;
        private final String uuid;

        /**
         * leapId and userId are both set from userId. The uuid and timestamp are generated once
         * here and reused for every event this builder produces.
         */
        private SurveyEventBuilder(JSONObject payload, ProjectParam projectParam, String sessionId, String userId) {
            this.uuid = StringUtils.getRandomUUID();
            this.sessionId = sessionId;
            this.timestamp = AppUtils.formatDate(null);
            this.payload = payload;
            this.userId = userId;
            this.leapId = userId;

            surveyName = projectParam.projectName;
            projectId = projectParam.projectId;
            deploymentId = projectParam.deploymentId;
            appId = projectParam.appId;
            surveyId = projectParam.surveyId;
            surveyDeploymentId = projectParam.surveyDeploymentId;
            surveyDeploymentVersion = projectParam.surveyDeploymentVersion;
        }

        private JSONArray toJsonArray(String... args) {
            JSONArray jsonArray = new JSONArray();
            for (String arg : args) {
                jsonArray.put(arg);
            }
            return jsonArray;
        }

        public SurveyEventBuilder setElementName(String elementName) {
            this.elementName = elementName;
            return this;
        }

        /**
         * Body items that are not JSONObjects are skipped. Each answer object is modified in place
         * inside the caller's payload. Any JSONException, for example a missing "body" or
         * "wfe_survey_answer", discards the whole list and returns null rather than a partial
         * result.
         */
        public List<JSONObject> buildEvents() {
            try {
                List<JSONObject> events = new ArrayList<>();
                JSONArray keys = payload.getJSONArray("body");

                for (int i = 0; i < keys.length(); i++) {
                    Object item = keys.get(i);
                    if (item instanceof JSONObject) {
                        JSONObject answer = (JSONObject) item;
                        answer.putOpt("wfe_event_id", StringUtils.getRandomUUID());
                        answer.putOpt("wfe_id", uuid);
                        answer.putOpt("wfe_user_id", userId);
                        answer.putOpt("wfe_leap_id", leapId);
                        answer.putOpt("wfe_session_id", sessionId);
                        answer.putOpt("wfe_timestamp", timestamp);
                        // putOpt skips null values, so "wfe_language" and "wfe_element_name" are
                        // missing unless their setters were called before this; buildPayload
                        // reads the language as optional.
                        answer.putOpt("wfe_language", language);
                        answer.putOpt("wfe_survey_language", language);
                        answer.putOpt("wfe_element_name", elementName);
                        answer.putOpt("wfe_survey_name", surveyName);
                        answer.putOpt("wfe_project_id", projectId);
                        answer.putOpt("wfe_deployment_id", deploymentId);
                        answer.putOpt("wfe_app_id", appId);
                        answer.putOpt("wfe_survey_id", surveyId);
                        answer.putOpt("wfe_survey_deployment_id", surveyDeploymentId);
                        answer.putOpt("wfe_survey_deployment_version", surveyDeploymentVersion);

                        // Moves the answer from the "wfe_" key to a "wfu_" key; getString throws
                        // when the answer is missing, which aborts the whole build.
                        String surveyAnswer = answer.getString("wfe_survey_answer");
                        answer.remove("wfe_survey_answer");
                        answer.putOpt("wfu_survey_answer", surveyAnswer);

                        JSONObject finalEvent = wrapInProperties(answer);
                        finalEvent.putOpt("type", "wf_survey");
                        // userIds is a one-element array holding the builder's userId.
                        finalEvent.putOpt("userIds", toJsonArray(userId));
                        events.add(finalEvent);

                    }
                }
                return events;
            } catch (JSONException ignore) {
            }

            return null;
        }

        public SurveyEventBuilder setLanguage(String language) {
            this.language = language;
            return this;
        }

    }

}
