/*
 * Runs an image search on a web service from a typed query and shows the results in a grid. A
 * button click builds the request address from a stored format, or from its resource default. A
 * background task then downloads the JSON answer, and collect pulls the image addresses out of it.
 * onPostExecute swaps those addresses into the shared images list and refreshes the adapter. Grid
 * positions are list positions, which is what a tap hands to the host activity. Subclasses can
 * change the request and the parsing by overriding addressId and collect.
 */
package com.velradex.photo.pix.search;

import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.velradex.photo.pix.R;
import com.velradex.photo.pix.gallery_view.grid_galllery.ImageGridFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * GOOGLE tab of the picker (TabsPagerAdapter page 2): an image search on a web service. The found
 * images are shown with Universal Image Loader; a tap hands the image address to the host activity
 * like a gallery pick. The request address is the setting named like its string resource (the
 * resource is the default), with %s for the query.
 */
public class SearchFragment extends Fragment {

    /**
     * Written only on the main thread, in onPostExecute. Both the adapter and the tap handler read
     * it by position.
     */
    private final ArrayList<String> images = new ArrayList<>();
    private BaseAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.search_fragment, container, false);
        // ImageLoader is a process-wide singleton and must be configured before the adapter calls
        // displayImage.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getActivity()));
        final EditText query = (EditText) v.findViewById(R.id.search_query);
        v.findViewById(R.id.search_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The query text is read when the button is clicked, not when the view is created.
                search(query.getText().toString());
            }
        });
        GridView grid = (GridView) v.findViewById(R.id.search_grid);
        adapter = new ImageAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // The host activity must implement ImageGridFragment.OnImageSelectedListener,
            // otherwise the cast throws ClassCastException on the first tap.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((ImageGridFragment.OnImageSelectedListener) getActivity()).onImageSelected(images.get(position), position);
            }
        });
        return v;
    }

    /** String resource of the request address. */
    protected int addressId() {
        // Also serves as the preference key: search uses this resource's entry name as the key and
        // its text as the default.
        return R.string.google_search_url;
    }

    /** Image addresses of one answer (Custom Search JSON: items[].link). */
    protected void collect(JSONObject answer, ArrayList<String> found) throws JSONException {
        // When the answer has no items array, for example a query with no results, getJSONArray
        // throws. The background task catches it and returns whatever was added before.
        JSONArray items = answer.getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            found.add(items.getJSONObject(i).getString("link"));
        }
    }

    private void search(String query) {
        final String address;
        try {
            // The key is the resource's entry name, so a saved setting named google_search_url
            // replaces the resource text.
            String format = PreferenceManager.getDefaultSharedPreferences(getActivity())
                    .getString(getResources().getResourceEntryName(addressId()), getString(addressId()));
            // The query is URL-encoded before substitution, so "red car" is inserted as "red+car".
            address = String.format(format, URLEncoder.encode(query, "UTF-8"));
        } catch (Exception e) {
            // Any failure while building the address abandons the search silently, and the grid
            // keeps its previous results.
            return;
        }
        new AsyncTask<Void, Void, ArrayList<String>>() {
            @Override
            protected ArrayList<String> doInBackground(Void... params) {
                ArrayList<String> found = new ArrayList<>();
                // try-with-resources closes the stream even when reading or parsing fails.
                try (InputStream in = new URL(address).openStream()) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    // Reads in chunks until read reports the end of the stream.
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                    // The whole body is buffered before it is decoded as UTF-8, so multibyte
                    // characters split across reads stay intact.
                    collect(new JSONObject(out.toString("UTF-8")), found);
                } catch (Exception e) {
                    // On any failure the list is returned as it stands, often empty, so the grid
                    // is cleared rather than showing an error.
                    e.printStackTrace();
                }
                return found;
            }

            @Override
            protected void onPostExecute(ArrayList<String> found) {
                // Each search replaces the earlier results instead of adding to them.
                images.clear();
                images.addAll(found);
                adapter.notifyDataSetChanged();
            }
        }.execute();
    }

    private class ImageAdapter extends BaseAdapter {
        public int getCount() {
            return images.size();
        }

        public Object getItem(int position) {
            return images.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Rows are recycled, and displayImage rebinds a reused cell to its new address.
                convertView = getLayoutInflater().inflate(R.layout.custom_gallery_item, parent, false);
            }
            ImageLoader.getInstance().displayImage(images.get(position), (ImageView) convertView.findViewById(R.id.imgThumb1));
            return convertView;
        }
    }
}
