package com.velradex.photo.pix.utilities;

import android.content.ContextWrapper;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class FontAdapterTest {

    static class Host extends ContextWrapper implements FontAdapter.FontSelectListener {
        int selected = -1;

        Host() {
            super(RuntimeEnvironment.getApplication());
        }

        @Override
        public void onFontSelected(int position) {
            selected = position;
        }
    }

    @Test
    public void tappedFontRowReachesOnFontSelected() {
        Host host = new Host();
        String[] fontPaths = {"fonts/Adler.ttf", "fonts/BLKCHCRY.TTF", "fonts/earwig factory rg.ttf", "fonts/good times rg.ttf"};
        FontAdapter adapter = new FontAdapter(host, fontPaths);
        FontAdapter.FontHolder holder = adapter.onCreateViewHolder(new FrameLayout(host), 0);
        adapter.onBindViewHolder(holder, 3);
        holder.itemView.performClick();
        assertEquals(3, host.selected);
    }
}
