// Stand-in for pl.polidea.treeview.TreeViewList (the library is not served): a ListView (usable in
// layouts) that, when its adapter is an AbstractTreeViewAdapter, passes each row tap to the adapter's
// handleItemClick with the tapped node, before the usual item-click listener runs.
package pl.polidea.treeview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

public class TreeViewList extends ListView {

    private AbstractTreeViewAdapter<?> treeAdapter;

    public TreeViewList(final Context context) {
        super(context);
    }

    public TreeViewList(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public TreeViewList(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(final ListAdapter adapter) {
        treeAdapter = adapter instanceof AbstractTreeViewAdapter ? (AbstractTreeViewAdapter<?>) adapter : null;
        super.setAdapter(adapter);
    }

    @Override
    public boolean performItemClick(final View view, final int position, final long id) {
        final int treePosition = position - getHeaderViewsCount();
        if (treeAdapter != null && treePosition >= 0 && treePosition < treeAdapter.getCount()) {
            treeAdapter.handleItemClick(view, treeAdapter.getItem(treePosition));
        }
        return super.performItemClick(view, position, id);
    }
}
