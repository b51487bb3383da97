/*
 * Builds one list row per Card, showing its name, the joins left over a configurable number of
 * days, a detail line, and one of three side panels: credits, permanent validity or none. getView
 * reads the card and the activity's settings, then runs a chain of independent if-blocks. Later
 * blocks overwrite the detail text and the panel visibility set by earlier ones. The private
 * CardView wrapper hides its panel when it is created, so a panel is visible only if some block
 * calls show().
 */
package com.priroria.framework.adapters;

import android.content.Context;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priroria.budlepsi.R;
import com.priroria.framework.GenericActivity;
import com.priroria.framework.helpers.CreditsHelper;
import com.priroria.framework.models.Card;

import java.util.ArrayList;

public class BaseCreditItemAdapter extends BaseAdapter
{
    protected GenericActivity context;
    protected ArrayList<Card> data;
    protected LayoutInflater inflater = null;

    public BaseCreditItemAdapter(GenericActivity context, ArrayList<Card> array)
    {
        data = array;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
    }

    public int getCount()
    {
        return data.size();
    }

    public Object getItem(int position)
    {
        // Returns the position itself, not the Card, so callers that want the card must index data
        // themselves.
        return position;
    }

    public long getItemId(int position)
    {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        Card card = data.get(position);
        // A fresh row is inflated on every call and convertView is not reused, so every panel
        // starts hidden by the CardView constructors below.
        View vi = inflater.inflate(R.layout.activity_credits, null);
        TextView detail = (TextView)vi.findViewById(R.id.detail);
        TextView main = (TextView)vi.findViewById(R.id.main);
        TextView buy = (TextView)vi.findViewById(R.id.buy);
        TextView title = (TextView)vi.findViewById(R.id.title);
        CardView pernamentCardView = new CardView((LinearLayout)vi.findViewById(R.id.pernament_card));
        CardView creditsCardView = new CardView((LinearLayout)vi.findViewById(R.id.credits_card));
        CardView noneCardView = new CardView((LinearLayout)vi.findViewById(R.id.card_none));

        if(!(card.getCardName().equals(""))) {
            title.setVisibility(View.VISIBLE);
        } else {
            title.setVisibility(View.GONE);
        }

        title.setText(card.getCardName());

        LinearLayout joinsWrapper = (LinearLayout)vi.findViewById(R.id.training_count);

        if(card.hideJoinsLeft() == true) {
            joinsWrapper.setVisibility(View.GONE);
        } else {
            joinsWrapper.setVisibility(View.VISIBLE);
        }

        // Default day count for the joins line, replaced by max_simultaneous_trainings_days when
        // that setting is neither null nor empty.
        String days = "7";

        Log.i("MAXIM", context.getSettings().getValue("max_simultaneous_trainings"));
        if((context.getSettings().getValue("max_simultaneous_trainings_days") != null) &&
                (!"".equals(context.getSettings().getValue("max_simultaneous_trainings_days"))))
        {
            days = context.getSettings().getValue("max_simultaneous_trainings_days");
        }

        // The joins line is hidden when max_simultaneous_trainings is the text "null" or is empty.
        // Otherwise it gets the day count, the card's joins left and the plural form that
        // CreditsHelper picks for that number.
        if((context.getSettings().getValue("max_simultaneous_trainings").equals("null")) ||
                (context.getSettings().getValue("max_simultaneous_trainings").equals("")))
        {
            main.setVisibility(View.GONE);
        } else {
            String str = context.getString(R.string.login_next_7_days,
                    days,
                    card.getJoinsLeft(), CreditsHelper.getFormatForTraining(context, card.getJoinsLeft()));

            main.setText(str);
        }
        String str = "";

        // The permanent panel always receives the days to expiration, even when it ends up hidden.
        pernamentCardView.setValue(String.valueOf(card.daysToExpiration()));

        // Cleared first so that only the validity or debt text below can fill it; the debt block
        // runs later, so its text wins.
        buy.setText("");

        // Order matters: admissions overwrite a credits text, and a non-expired card overwrites
        // both. Example: a card with credits that is not expired ends with the card_no_credit
        // text, the credits panel hidden and the permanent panel shown.
        if(card.hasCredits()) {
            str = context.getString(R.string.credit_no_card,
                    card.getCreditsFormated(),
                    CreditsHelper.getFormatForCredits(context, card.getCredits()));
            creditsCardView.setValue(String.valueOf(card.getCreditsFormated()));
            creditsCardView.show();
            pernamentCardView.hide();
            noneCardView.hide();
        }

        if(card.hasAdmissions()) {
            str = context.getString(R.string.credit_no_card,
                    card.getAdmissionFormated(),
                    CreditsHelper.getFormatForAdmissions(context, card.getAdmissions()));
            creditsCardView.setValue(String.valueOf(card.getAdmissionFormated()));
            creditsCardView.show();
            noneCardView.hide();
        }

        if(!card.isExpired()) {
            str = context.getString(R.string.card_no_credit, String.valueOf(card.daysToExpiration()));
            buy.setText(Html.fromHtml(context.getString(R.string.card_is_valid_until, card.isValidTill())));
            creditsCardView.hide();
            pernamentCardView.show();
            noneCardView.hide();
        }

        // Only a card with no credits, no admissions and an expired date gets the none panel and
        // the no_card_no_credits text.
        if((card.hasCredits() == false) && (card.isExpired()) && (card.hasAdmissions() == false)) {
            creditsCardView.hide();
            pernamentCardView.hide();
            noneCardView.show();
        }

        if((card.hasCredits() == false) && (card.isExpired()) && (card.hasAdmissions() == false)) {
            str = context.getString(R.string.no_card_no_credits);
            creditsCardView.hide();
            pernamentCardView.hide();
        }

        if(card.hasDebt()) {
            buy.setText(Html.fromHtml(context.getString(R.string.has_debt, card.getDebt())));
        }

        // The detail text is parsed as HTML, so the string resources can carry markup.
        detail.setText(Html.fromHtml(str));


        vi.setTag(position);

        return vi;
    }

    /**
     * Wraps one side panel; the layout's first child must be a TextView, because setValue casts
     * it.
     */
    private class CardView
    {
        LinearLayout layout;

        public CardView(LinearLayout layout)
        {
            this.layout = layout;
            this.layout.setVisibility(View.GONE);
        }

        public void show()
        {
            this.layout.setVisibility(View.VISIBLE);
        }

        public void hide()
        {
            this.layout.setVisibility(View.GONE);
        }

        public void setValue(String str)
        {
            TextView val = (TextView)layout.getChildAt(0);
            val.setText(str);
        }

    }
}
