/*
 * Signs in, adds two jobs and checks the listings screen of the job whose link has listings on the
 * test service. It expects two cards with title, price, the rendered date label and a
 * Picasso-loaded photo. It also checks that a tap on a card opens the listing URL with
 * ACTION_VIEW, and that pulling down reloads the cards. The job with no listings gets an empty
 * adapter.
 */
package ru.fenretia.oneget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;

import org.junit.Test;

public class JobDetailTest extends AppRobot {

    @Test
    public void tapOnJobShowsItsListings() throws Exception {
        JobListActivity list = signIn("demo", "demo123");
        waitFor(addJob(list, "https://board.example/bikes", "Велосипеды")::isFinishing);
        waitFor(addJob(list, "https://board.example/nothing", "Пусто")::isFinishing);
        reload(list);
        list.joblist.performItemClick(null, row(list, "Велосипеды"), 0);
        final JobDetailActivity detail = (JobDetailActivity) next(list);
        waitFor(() -> detail.rv.getChildCount() == 2);
        final View second = detail.rv.getChildAt(1);
        assertEquals("Велосипед детский", text(second, R.id.item_title));
        assertEquals("4 500 руб.", text(second, R.id.item_price));
        assertEquals("Добавлено (МСК): 2026-12-02 18:40", text(second, R.id.item_insdt));
        waitFor(() -> ((ImageView) second.findViewById(R.id.item_photo)).getDrawable().getClass()
                .getName().equals("com.squareup.picasso.PicassoDrawable"));

        // Equal start and end Y send only down and up events, which is a tap the item click
        // listener reports for the second card.
        drag(detail.rv, second.getLeft() + 10, second.getTop() + 10, second.getTop() + 10);
        Intent view = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://board.example/bikes/102", view.getDataString());

        final ListAdapter shown = detail.rv.getAdapter();
        drag(detail.mSwipeRefreshLayout, 100, 10, 400);
        // Waits for a different adapter instance, which shows the pull-down replaced the data
        // rather than leaving the old cards.
        waitFor(() -> detail.rv.getAdapter() != shown && detail.rv.getChildCount() == 2);

        list.joblist.performItemClick(null, row(list, "Пусто"), 0);
        final JobDetailActivity empty = (JobDetailActivity) next(list);
        waitFor(() -> empty.rv.getAdapter() != null);
        // The job with no listings still gets an adapter, with zero items.
        assertEquals(0, empty.rv.getAdapter().getCount());
    }
}
