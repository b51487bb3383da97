/*
 * Checks how the cards tab lists the logged-in member's cards as the API returns them: each row
 * shows either a permanent-card panel with days left or a credits panel with a balance, plus lines
 * for joins left, validity and debt. cardsTab builds TabLayout, taps tab 0 and runs the main
 * looper until the list gets an adapter, since the cards arrive from a request answered on another
 * thread. Rows come from the adapter's getView with no recycled view, so each check sees a freshly
 * bound row even if the list never laid it out. The last test uses a refused token and expects the
 * app to clear it and start LoginActivity.
 */
package com.priroria.budlepsi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.priroria.framework.activities.AbstractCardsActivity;
import com.priroria.framework.activities.LoginActivity;
import com.priroria.framework.activities.TabLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;

public class CardsTest extends AppTest {

    /** Opens the app's tabs, taps the cards tab and waits for its list. */
    private ListView cardsTab() {
        TabLayout tabs = Robolectric.buildActivity(TabLayout.class).setup().get();
        tabs.getTabHost().getTabWidget().getChildTabViewAt(0).performClick();
        // The tab's screen is a child activity of the local activity manager, so it is read from
        // there instead of being started by an intent.
        AbstractCardsActivity cards = (AbstractCardsActivity) tabs.getLocalActivityManager().getCurrentActivity();
        ListView list = cards.findViewById(R.id.list);
        waitFor(() -> list.getAdapter() != null);
        return list;
    }

    /** The row the list shows for a position, as it makes it when scrolled there. */
    private static View row(ListView list, int position) {
        // A null convertView makes the adapter inflate and bind a new row, the same path the list
        // takes when it scrolls to that position.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static String panel(View row, int id) {
        // Panels are view groups whose first child holds the big number.
        return ((TextView) ((ViewGroup) row.findViewById(id)).getChildAt(0)).getText().toString();
    }

    private static int shown(View row, int id) {
        return row.findViewById(id).getVisibility();
    }

    @Test
    public void memberSeesTheirCardWithJoinsValidityAndDebt() {
        logInDemoMember();
        // The API's user record is changed before the tab opens, so the first fetch already
        // carries a debt of 12, shown with two decimals and the euro sign.
        api.findUser("anna@example.com").cards.get(0).debt = 12;
        ListView list = cardsTab();

        // Opening the tab also stores the gym's history window; logInDemoMember does not set it,
        // so 30 here comes from the reply.
        assertEquals("30", app.getSettings().getValue("trainings.history.show_days"));
        assertEquals(1, list.getAdapter().getCount());
        View row = row(list, 0);
        assertEquals("Monthly pass", text(row, R.id.title));
        assertEquals("Počas nasledujúcich 7 dní sa môžete prihlásiť ešte na 3 tréningy.", text(row, R.id.main));
        // Days left are whole 24-hour blocks from now to the start of the expiry day in the system
        // zone, truncated: with expiry in 30 days and a run at 10:00, 29 days 14 hours gives 29.
        LocalDate expiry = LocalDate.now().plusDays(30);
        long days = ChronoUnit.HOURS.between(ZonedDateTime.now(), expiry.atStartOfDay(ZoneId.systemDefault())) / 24;
        assertEquals(View.VISIBLE, shown(row, R.id.pernament_card));
        assertEquals(View.GONE, shown(row, R.id.credits_card));
        assertEquals(String.valueOf(days), panel(row, R.id.pernament_card));
        assertEquals("Permanentka platí ešte " + days + " dní.", text(row, R.id.detail));
        assertEquals("Dlžíte 12.00 €", text(row, R.id.buy));
    }

    @Test
    public void memberWithSeveralCardsSeesARowForEachWithItsPanel() throws Exception {
        logInDemoMember();
        // Three more cards: one with a single admission and one join left, one with 2.5 credits
        // and max_joins null, and one with an empty title and a negative joins_left.
        api.addCard(1, new JSONObject("{card_title: 'Entries', card_expiration: -1, credits: 0, admissions: 1, joins_left: 1}"));
        api.addCard(1, new JSONObject("{card_title: 'Credits', card_expiration: -5, credits: 2.5, max_joins: null}"));
        api.addCard(1, new JSONObject("{card_title: '', card_expiration: -5, credits: 0, joins_left: -2}"));
        ListView list = cardsTab();

        // The demo member's pass plus the three added cards, in the order they were added.
        assertEquals(4, list.getAdapter().getCount());
        View pass = row(list, 0), entries = row(list, 1), credits = row(list, 2), none = row(list, 3);
        assertEquals("Monthly pass", text(pass, R.id.title));
        assertEquals(View.VISIBLE, shown(pass, R.id.pernament_card));
        // With no debt set, the pass row's buy line shows the expiry date formatted dd.MM.yyyy.
        assertEquals("Platí do " + LocalDate.now().plusDays(30).format(DateTimeFormatter.ofPattern("dd.MM.yyyy")),
                text(pass, R.id.buy));

        assertEquals("Entries", text(entries, R.id.title));
        assertEquals(View.VISIBLE, shown(entries, R.id.credits_card));
        assertEquals(View.GONE, shown(entries, R.id.pernament_card));
        assertEquals("1", panel(entries, R.id.credits_card));
        // The second child of the credits panel holds the caption under the number.
        assertEquals("zostatok", ((TextView) ((ViewGroup) entries.findViewById(R.id.credits_card)).getChildAt(1)).getText().toString());
        assertEquals("Máte 1 vstup.", text(entries, R.id.detail));
        // The word after the count changes with it; compare the sentences asserted for 1, 3 and 0
        // trainings.
        assertEquals("Počas nasledujúcich 7 dní sa môžete prihlásiť ešte na 1 tréning.", text(entries, R.id.main));

        assertEquals(View.VISIBLE, shown(credits, R.id.credits_card));
        assertEquals("2.5", panel(credits, R.id.credits_card));
        assertEquals("Máte 2.5 kreditu.", text(credits, R.id.detail));
        // The training-count line is hidden for the credits card, whose max_joins is null, and
        // shown for the pass.
        assertEquals(View.GONE, shown(credits, R.id.training_count));
        assertEquals(View.VISIBLE, shown(pass, R.id.training_count));

        // The card with an empty title hides the title and shows card_none with no credits panel;
        // its joins_left of -2 appears as 0 trainings.
        assertEquals(View.GONE, shown(none, R.id.title));
        assertEquals(View.VISIBLE, shown(none, R.id.card_none));
        assertEquals(View.GONE, shown(none, R.id.credits_card));
        assertEquals("Nemáte platnú permanentku ani kredit.", text(none, R.id.detail));
        assertEquals("Počas nasledujúcich 7 dní sa môžete prihlásiť ešte na 0 tréningov.", text(none, R.id.main));
    }

    @Test
    public void refusedCardRequestLogsOutToLogin() {
        logInDemoMember();
        // A token the API refuses; the click_action card.change extra makes TabLayout open
        // straight on the cards screen, whose request then fails.
        app.getSettings().setValue("user_token", "expired");
        TabLayout tabs = Robolectric.buildActivity(TabLayout.class,
                new Intent(app, TabLayout.class).putExtra("click_action", "card.change")).setup().get();
        assertTrue(tabs.getLocalActivityManager().getCurrentActivity() instanceof AbstractCardsActivity);
        // Waiting on the cleared token, since the logout only happens when the reply is handled on
        // the main looper.
        waitFor(() -> app.getSettings().getValue("user_token").isEmpty());
        assertEquals(LoginActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
    }
}
