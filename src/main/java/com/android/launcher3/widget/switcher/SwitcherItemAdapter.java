/*
 * Supplies the grid items for a reorderable list of switch ids, each held as a decimal string that
 * is parsed to look up the switch's icon and label. exchange moves one entry and remembers where
 * it landed. getView then hides the item at that slot until showDropItem(true) is called, so a
 * dragged copy can stand in for it meanwhile.
 */
package com.android.launcher3.widget.switcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dorletec.launcher.xiaohuo.R;

import java.util.List;

public class SwitcherItemAdapter extends BaseAdapter{
    public final String TAG = "SwitcherItemAdapter";
    /**
     * Owned by the caller and changed in place by exchange, so a reorder shows through the
     * reference that was passed in.
     */
    private List<String> list;
    private LayoutInflater lif;
    private Context mContext;
    private int iconSize;
    private int itemSize;
    private boolean isChanged = false;
    private int holdPosition;
    private boolean showItem = false;         

    public SwitcherItemAdapter(Context mContext, List<String> list) {
        this.mContext = mContext;
        this.lif =  LayoutInflater.from(mContext);
        this.list = list;
        itemSize = (int) mContext.getResources().getDimension(R.dimen.search_re);
        // The icon edge is 85% of the item edge, truncated: a 100 px dimension gives 85 px.
        iconSize = (int) (mContext.getResources().getDimension(R.dimen.search_re) * 0.85f);
    }

    public int getCount() {
        return list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Moves the entry at dragPosition to dropPosition, shifting the ones in between. Example:
     * [a,b,c,d], drag 0 to 2 gives [b,c,a,d]; drag 3 to 1 gives [a,d,b,c].
     */
    public void exchange(int dragPosition, int dropPosition) {
        holdPosition = dropPosition;
        if (dragPosition < dropPosition) {
            // Inserting one slot past dropPosition makes up for removing the earlier source
            // afterwards, which shifts later entries left; dropPosition must be below the list
            // size.
            list.add(dropPosition + 1, list.get(dragPosition));
            list.remove(dragPosition);
        } else {
            // When both positions are equal, this branch inserts a copy and then removes it again,
            // leaving the list unchanged.
            list.add(dropPosition, list.get(dragPosition));
            // The insert pushed the source one slot right, so it is removed at dragPosition + 1.
            list.remove(dragPosition + 1);
        }
        isChanged = true;
        notifyDataSetChanged();
    }
 
    public void showDropItem(boolean showItem) {
        this.showItem = showItem;
    }
 
    public View getView(int position, View convertView, ViewGroup parent) {
        SwitcherItemView switcherItemView = (SwitcherItemView) lif.inflate(R.layout.switch_grid_item, null);
        int id = Integer.parseInt(list.get(position));
        Bitmap bitmap = SwitcherHelper.getSwitcherBitmap(mContext, id);
        Drawable drawable = new BitmapDrawable(mContext.getResources(), bitmap);
        int resId = SwitcherHelper.getSwitcherText(id);
        switcherItemView.setImageView(drawable);
        switcherItemView.setText(resId);
        // Integer.MAX_VALUE is 0x7FFFFFFF, which as an ARGB colour is white at about half opacity.
        switcherItemView.setTextColor(Integer.MAX_VALUE);
        switcherItemView.changeParamsForInternal();
        // Only the slot last dropped into is hidden, and only while showDropItem has not been set
        // to true.
        if (isChanged && (position == holdPosition) && !showItem) {           
            switcherItemView.setVisibility(View.INVISIBLE);
        }
        return switcherItemView;
    }
 
}
