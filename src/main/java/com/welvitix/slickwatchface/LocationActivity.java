package com.welvitix.slickwatchface;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.SimpleCursorAdapter;

import com.welvitix.slickwatchface.database.DatabaseLocation;
import com.welvitix.slickwatchface.tracker.ListActivityWrapper;

/**
 * Manual location: lists the cities of the shipped database that match the text typed in the
 * search field. Picking one finishes with RESULT_OK and the city's name under "city"
 * (MainActivity stores and tracks it).
 */
public class LocationActivity extends ListActivityWrapper {
    public static final String EXTRA_CITY = "city";

    private DatabaseLocation databaseLocation;
    private SimpleCursorAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_layout);

        databaseLocation = new DatabaseLocation(this);
        adapter = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_2,
                databaseLocation.getCitiesByName(null),
                new String[]{"city", "country"},
                new int[]{android.R.id.text1, android.R.id.text2}, 0);
        setListAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.location, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setQueryHint(getString(R.string.search_hint));
        searchView.setIconifiedByDefault(false);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // changeCursor closes the previous cursor.
                adapter.changeCursor(databaseLocation.getCitiesByName(newText));
                return true;
            }
        });
        return true;
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        Cursor cursor = (Cursor) adapter.getItem(position);
        String city = cursor.getString(cursor.getColumnIndexOrThrow("city"));
        Intent data = new Intent();
        data.putExtra(EXTRA_CITY, city);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onDestroy() {
        adapter.changeCursor(null);
        databaseLocation.close();
        super.onDestroy();
    }
}
