// Stand-in for pl.polidea.treeview.AbstractTreeViewAdapter (the library is not served): a list adapter
// over the visible nodes of a TreeStateManager. Each row is the subclass's view (getNewChildView for a new
// row, updateView for a recycled one) inside a horizontal LinearLayout indented by the node's level, with
// the subclass's getBackgroundDrawable as background. handleItemClick (called by TreeViewList on a tap)
// expands or collapses a node that has children and refreshes the list.
package pl.polidea.treeview;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

public abstract class AbstractTreeViewAdapter<T> extends BaseAdapter {

    private static final int INDENT_DP = 20;

    private final Activity activity;
    private final TreeStateManager<T> treeStateManager;

    public AbstractTreeViewAdapter(final Activity activity, final TreeStateManager<T> treeStateManager,
            final int numberOfLevels) {
        this.activity = activity;
        this.treeStateManager = treeStateManager;
    }

    public Activity getActivity() {
        return activity;
    }

    public TreeStateManager<T> getManager() {
        return treeStateManager;
    }

    public T getTreeId(final int position) {
        return treeStateManager.getVisibleList().get(position);
    }

    public abstract View getNewChildView(TreeNodeInfo<T> treeNodeInfo);

    public abstract View updateView(View view, TreeNodeInfo<T> treeNodeInfo);

    /** Background of a row; null leaves the row's own background. */
    public Drawable getBackgroundDrawable(final TreeNodeInfo<T> treeNodeInfo) {
        return null;
    }

    @Override
    public int getCount() {
        return treeStateManager.getVisibleCount();
    }

    @Override
    public Object getItem(final int position) {
        return getTreeId(position);
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        final T id = getTreeId(position);
        final TreeNodeInfo<T> nodeInfo = treeStateManager.getNodeInfo(id);
        final LinearLayout row;
        final View child;
        if (convertView == null) {
            row = new LinearLayout(activity);
            row.setOrientation(LinearLayout.HORIZONTAL);
            child = getNewChildView(nodeInfo);
            row.addView(child, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        } else {
            row = (LinearLayout) convertView;
            final View oldChild = row.getChildAt(0);
            child = updateView(oldChild, nodeInfo);
            if (child != oldChild) {
                row.removeAllViews();
                row.addView(child, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }
        final float density = activity.getResources().getDisplayMetrics().density;
        row.setPadding(Math.round(nodeInfo.getLevel() * INDENT_DP * density), 0, 0, 0);
        final Drawable background = getBackgroundDrawable(nodeInfo);
        if (background != null) {
            row.setBackground(background);
        }
        row.setTag(id);
        return row;
    }

    /** Toggles the children of the node id (the item of the tapped row) and redraws the list. */
    public void handleItemClick(final View view, final Object id) {
        @SuppressWarnings("unchecked")
        final T treeId = (T) id;
        final TreeNodeInfo<T> nodeInfo = treeStateManager.getNodeInfo(treeId);
        if (nodeInfo.isWithChildren()) {
            if (nodeInfo.isExpanded()) {
                treeStateManager.collapseChildren(treeId);
            } else {
                treeStateManager.expandDirectChildren(treeId);
            }
            notifyDataSetChanged();
        }
    }
}
