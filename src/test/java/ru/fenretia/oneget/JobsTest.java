/*
 * Runs the job-list flows end to end against the test service. A list opened without a session
 * redirects to login. The add form rejects empty fields and links that are not http or https. A
 * saved job appears in the list with its name in bold. A long tap opens the saved job's form for
 * editing and deleting, and the drawer reopens the list or logs out, from the list and from the
 * detail screen.
 */
package ru.fenretia.oneget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class JobsTest extends AppRobot {

    @Test
    public void jobListWithoutSessionOpensLogin() throws Exception {
        // Built directly rather than through signIn, so the screen has to decide for itself to go
        // to login.
        JobListActivity list = Robolectric.buildActivity(JobListActivity.class).setup().get();
        assertTrue(next(list) instanceof LoginActivity);
        assertTrue(list.isFinishing());
    }

    @Test
    public void addedJobShowsInList() throws Exception {
        JobListActivity list = signIn("tester", "tester123");
        // Saving with both fields empty must show the fill-in toast and keep the form open.
        final JobAddActivity form = addJob(list, "", "");
        waitFor(() -> "Пожалуйста, заполните поля формы.".equals(ShadowToast.getTextOfLatestToast()));
        // A link without a scheme must be refused with its own toast, and the form must stay open.
        form.job_link.setText("board.example/bikes");
        form.job_name.setText("Велосипеды");
        form.save_job_button.performClick();
        waitFor(() -> "Ссылка должна быть адресом http или https".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(form.isFinishing());
        form.job_link.setText("https://board.example/bikes");
        form.save_job_button.performClick();
        waitFor(form::isFinishing);

        reload(list);
        View row = list.joblist.getAdapter().getView(row(list, "Велосипеды"), null, list.joblist);
        assertEquals("2", text(row, android.R.id.text2));
        // The job name is a Spanned whose first StyleSpan is bold.
        Spanned name = (Spanned) ((android.widget.TextView) row.findViewById(android.R.id.text1)).getText();
        assertEquals(Typeface.BOLD, name.getSpans(0, name.length(), StyleSpan.class)[0].getStyle());
    }

    @Test
    public void longTapEditsJob() throws Exception {
        JobListActivity list = signIn("tester", "tester123");
        // A newly added job reads back as active with push off.
        JobAddActivity form = addThenEdit(list, "https://board.example/cars", "Машины");
        assertEquals("https://board.example/cars", form.job_link.getText().toString());
        assertTrue(form.checkBox_active_job.isChecked());
        assertFalse(form.checkBox_push_job.isChecked());
        form.job_name.setText("Машины б/у");
        form.checkBox_push_job.setChecked(true);
        form.save_job_button.performClick();
        waitFor(form::isFinishing);

        reload(list);
        // The old name is gone, so saving an edited job changes it in place rather than adding a
        // second one.
        assertEquals(-1, row(list, "Машины"));
        final JobAddActivity again = edit(list, "Машины б/у");
        // The reopened form loads its fields asynchronously, hence the wait for the push box.
        waitFor(again.checkBox_push_job::isChecked);
        assertEquals("Машины б/у", again.job_name.getText().toString());
    }

    @Test
    public void deleteRemovesJob() throws Exception {
        JobListActivity list = signIn("tester", "tester123");
        JobAddActivity form = addThenEdit(list, "https://board.example/old", "Старое");
        // The delete button is visible when an existing job is opened for editing.
        assertEquals(View.VISIBLE, form.delete_job_button.getVisibility());
        form.delete_job_button.performClick();
        waitFor(form::isFinishing);
        reload(list);
        assertEquals(-1, row(list, "Старое"));
    }

    /** Adds a job through the form, then opens it again with a long tap once its fields load. */
    private static JobAddActivity addThenEdit(JobListActivity list, String link, String name) throws Exception {
        waitFor(addJob(list, link, name)::isFinishing);
        reload(list);
        final JobAddActivity form = edit(list, name);
        // Waits until the asynchronously loaded name matches, so callers see the filled form.
        waitFor(() -> form.job_name.getText().toString().equals(name));
        return form;
    }

    @Test
    public void drawersReopenListAndLogOut() throws Exception {
        JobListActivity list = signIn("tester", "tester123");
        // The drawer stays hidden until the toolbar's navigation button is tapped.
        assertEquals(View.GONE, list.findViewById(R.id.navigation_view).getVisibility());
        drawerItem(list, 0);
        Activity reopened = next(list);
        // Drawer item 0 starts a fresh job list and finishes the old one.
        assertTrue(reopened instanceof JobListActivity && list.isFinishing());
        drawerItem(reopened, 1);
        assertTrue(next(reopened) instanceof LoginActivity);
        // After logging out, a fresh start lands on login, which shows the session is gone.
        assertTrue(startApp() instanceof LoginActivity);

        signIn("tester", "tester123");
        // Detail screen for job id "0", built directly just to check that its drawer also logs
        // out.
        Activity detail = Robolectric.buildActivity(JobDetailActivity.class,
                new android.content.Intent().putExtra("job_id", "0")).setup().get();
        drawerItem(detail, 1);
        assertTrue(next(detail) instanceof LoginActivity);
        assertTrue(startApp() instanceof LoginActivity);
    }
}
