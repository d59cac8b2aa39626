/*
 * Holds one question row read from server JSON, with an empty string for any missing key.
 */
package y6;

import org.json.JSONObject;

// A product's question with its answer.
public class QuestionAnswerItem {

    public final String name, question, answer;

    public QuestionAnswerItem(JSONObject o) {
        name = o.optString("name");
        question = o.optString("question");
        answer = o.optString("answer");
    }
}
