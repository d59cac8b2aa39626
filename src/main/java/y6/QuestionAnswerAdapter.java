/*
 * Shows each product question in the shared row, with the question as title, the answer as text
 * and the name in the date view.
 */
package y6;

import android.content.Context;

import java.util.List;

public class QuestionAnswerAdapter extends RowAdapter<QuestionAnswerItem> {

    // The product the questions are about.
    public String pid;

    public QuestionAnswerAdapter(Context context, List<QuestionAnswerItem> items) {
        super(context, items);
    }

    @Override
    protected void bind(Holder holder, QuestionAnswerItem item) {
        holder.title.setText(item.question);
        holder.text.setText(item.answer);
        holder.date.setText(item.name);
    }
}
