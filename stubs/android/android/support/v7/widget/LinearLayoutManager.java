/*
 * Stand-in for the Support Library's LinearLayoutManager (no registry serves it): the stand-in
 * RecyclerView always lays its rows out in one vertical list.
 */
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {

    public LinearLayoutManager(Context context) {
    }
}
