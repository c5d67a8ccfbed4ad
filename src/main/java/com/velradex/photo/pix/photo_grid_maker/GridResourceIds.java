/*
 * Holds six tables of drawable resource ids, fifteen per table, named grid1 to grid6 with suffixes
 * a to o. They are static so code in the package reads them without creating an instance.
 */
package com.velradex.photo.pix.photo_grid_maker;

import com.velradex.photo.pix.R;

/**
 * The fields are neither private nor final, so any class in this package can reassign a table or
 * change its entries, and every reader then sees the change.
 */
class GridResourceIds {

    /**
     * Position in a table decides which resource a caller gets, so inserting or reordering entries
     * shifts every later index.
     */
    static int[] grid1Ids = new int[]{R.drawable.grid1a, R.drawable.grid1b, R.drawable.grid1c, R.drawable.grid1d, R.drawable.grid1e, R.drawable.grid1f, R.drawable.grid1g, R.drawable.grid1h, R.drawable.grid1i, R.drawable.grid1j, R.drawable.grid1k, R.drawable.grid1l, R.drawable.grid1m, R.drawable.grid1n, R.drawable.grid1o};
    static int[] grid2Ids = new int[]{R.drawable.grid2a, R.drawable.grid2b, R.drawable.grid2c, R.drawable.grid2d, R.drawable.grid2e, R.drawable.grid2f, R.drawable.grid2g, R.drawable.grid2h, R.drawable.grid2i, R.drawable.grid2j,
            R.drawable.grid2k, R.drawable.grid2l, R.drawable.grid2m, R.drawable.grid2n, R.drawable.grid2o};
    static int[] grid3Ids = new int[]{R.drawable.grid3a, R.drawable.grid3b, R.drawable.grid3d, R.drawable.grid3c, R.drawable.grid3e, R.drawable.grid3f, R.drawable.grid3g, R.drawable.grid3h, R.drawable.grid3i, R.drawable.grid3j, R.drawable.grid3k, R.drawable.grid3l, R.drawable.grid3m, R.drawable.grid3n, R.drawable.grid3o};
    static int[] grid4Ids = new int[]{R.drawable.grid4a, R.drawable.grid4b, R.drawable.grid4c, R.drawable.grid4d, R.drawable.grid4e, R.drawable.grid4f, R.drawable.grid4g, R.drawable.grid4h, R.drawable.grid4i, R.drawable.grid4j, R.drawable.grid4k, R.drawable.grid4l, R.drawable.grid4m, R.drawable.grid4n, R.drawable.grid4o};
    static int[] grid5Ids = new int[]{R.drawable.grid5a, R.drawable.grid5b, R.drawable.grid5c, R.drawable.grid5d, R.drawable.grid5e, R.drawable.grid5f, R.drawable.grid5g, R.drawable.grid5h, R.drawable.grid5i, R.drawable.grid5j, R.drawable.grid5k, R.drawable.grid5l, R.drawable.grid5m, R.drawable.grid5n, R.drawable.grid5o};
    static int[] grid6Ids = new int[]{R.drawable.grid6a, R.drawable.grid6b, R.drawable.grid6c, R.drawable.grid6d, R.drawable.grid6e, R.drawable.grid6f, R.drawable.grid6g, R.drawable.grid6h, R.drawable.grid6i, R.drawable.grid6j, R.drawable.grid6k, R.drawable.grid6l, R.drawable.grid6m, R.drawable.grid6n, R.drawable.grid6o};


}
