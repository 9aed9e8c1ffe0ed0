/*
 * Feeds an expandable navigation sidebar in which group 0 shows the user's avatar and name, the
 * following groups show fixed menu labels, and only the group at TipstersActivity.SIDEBAR_POSITION
 * has children, one per tipster level. Group rows reuse convertView only when it holds the text
 * view their layout expects, and otherwise inflate a fresh layout. Child labels come from indexing
 * Tipster.LEVELS and looking the code up in the level-to-label map, and every row uses the content
 * font from FontsConfig.
 */
package minonor.betadvisor.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import it.fennozo.util.Bitmaps;
import it.fennozo.util.Res;
import it.fennozo.util.Strings;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import minonor.betadvisor.R;
import minonor.betadvisor.activity.TipstersActivity;
import minonor.betadvisor.fonts.FontsConfig;
import minonor.betadvisor.model.Tipster;
import minonor.betadvisor.model.User;

public class SidebarAdapter extends BaseExpandableListAdapter {

    private User user;
    private FontsConfig fontsConfig;

    private Map<Integer, String> tipsterOptions;

    private List<String> items;

    private Context context;

    public SidebarAdapter(User user, FontsConfig fontsConfig, Context context) {
        this.user = user;
        this.fontsConfig = fontsConfig;

        this.context = context;

        // Group positions are shifted by one against this list because group 0 is the user header,
        // so group 3 shows items.get(2).
        items = Arrays.asList(
                context.getString(R.string.sidebar_item_home),
                context.getString(R.string.sidebar_item_my_page),
                context.getString(R.string.sidebar_item_tipsters),
                context.getString(R.string.sidebar_item_active_tips),
                context.getString(R.string.sidebar_item_last_tips),
                context.getString(R.string.sidebar_item_settings),
                context.getString(R.string.sidebar_item_bankroll),
                context.getString(R.string.sidebar_item_info),
                context.getString(R.string.sidebar_item_logout)
        );

        // tipster level codes mapped to their labels
        tipsterOptions = new LinkedHashMap<Integer, String>();
        // getChildrenCount uses this map's size while getChild indexes Tipster.LEVELS, so LEVELS
        // must hold at least as many entries as the map; a repeated level code would collapse into
        // one entry and lower the child count.
        tipsterOptions.put(Tipster.LEVEL_JUNIOR, context.getString(R.string.tipster_level_junior));
        tipsterOptions.put(Tipster.LEVEL_SENIOR, context.getString(R.string.tipster_level_senior));
        tipsterOptions.put(Tipster.LEVEL_FEATURED, context.getString(R.string.tipster_level_featured));
        tipsterOptions.put(Tipster.LEVEL_TEAM, context.getString(R.string.tipster_level_team));
        tipsterOptions.put(Tipster.LEVEL_FULLPRICE, context.getString(R.string.tipster_level_fullprice));
    }

    // items

    @Override
    public int getGroupCount() {
        // One extra group for the user header, so the nine labels give ten groups.
        return items.size() + 1;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Only the tipsters group expands; every other group reports zero children.
        return groupPosition == TipstersActivity.SIDEBAR_POSITION ? tipsterOptions.size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Returns a User for position 0 and a String for all other positions, so callers must
        // check the position before casting.
        return groupPosition == 0 ? user : items.get(groupPosition - 1);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // The group is ignored because only one group has children; the level code at
        // childPosition keys the label map.
        return tipsterOptions.get(Tipster.LEVELS[childPosition]);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, which stay stable because the item list and map are fixed after
        // construction.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    // views

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        TextView content = null;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A recycled row of the other type lacks this text view, so findViewById returns null and
        // the header layout is inflated instead.
        if (groupPosition == 0) {
            // sidebar user
            if (convertView != null)
                content = (TextView) convertView.findViewById(R.id.sidebar_item_username);
            if (content == null) {
                convertView = inflater.inflate(R.layout.sidebar_user_item, null);
                content = (TextView) convertView.findViewById(R.id.sidebar_item_username);
            }

            // avatar
            ImageView avatar = (ImageView) convertView.findViewById(R.id.sidebar_item_avatar);
            // A remote photo loads through Picasso with the default avatar as placeholder and
            // error image; without a photo the bundled small avatar is decoded and rounded
            // locally.
            if (Strings.isNotEmpty(user.getPhoto())) {
                Picasso.with(context)
                        .load(user.getPhoto())
                        .placeholder(R.drawable.avatar)
                        .error(R.drawable.avatar)
                        .transform(Bitmaps.roundCornersTransformation(20))
                        .fit()
                        .into(avatar);
            } else {
                Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.avatar_small);
                Bitmap roundBitmap = Bitmaps.roundCorners(bitmap, 16);
                avatar.setImageBitmap(roundBitmap);
            }

            // full name
            String fullName = user.getFullName();
            // Falls back to the username when the full name is empty.
            if (!Strings.isNotEmpty(fullName))
                fullName = user.getUsername();
            content.setText(fullName);

        } else {
            // sidebar item
            if (convertView != null)
                content = (TextView) convertView.findViewById(R.id.sidebar_item_text);
            if (content == null) {
                convertView = inflater.inflate(R.layout.sidebar_item, null);
                content = (TextView) convertView.findViewById(R.id.sidebar_item_text);
            }

            String sidebarItem = (String) getGroup(groupPosition);
            content.setText(sidebarItem);

            ImageView expandCollapse = (ImageView) convertView.findViewById(R.id.sidebar_item_icon);
            // The icon tracks the expansion state only on the tipsters row; other rows use
            // INVISIBLE, which keeps the icon's space so the labels stay aligned.
            if (groupPosition == TipstersActivity.SIDEBAR_POSITION) {
                expandCollapse.setImageResource(isExpanded ? R.drawable.sidebar_collapse : R.drawable.sidebar_expand);
                expandCollapse.setVisibility(View.VISIBLE);
            } else {
                expandCollapse.setVisibility(View.INVISIBLE);
            }

            // underline hidden while the group is expanded
            View sideBarItemUnderline = convertView.findViewById(R.id.sidebar_item_underline);
            // Hides the underline while the group is expanded.
            sideBarItemUnderline.setVisibility(isExpanded ? View.INVISIBLE : View.VISIBLE);
        }
        // Both branches assign content, so the font is applied once here for either row type.
        content.setTypeface(fontsConfig.getContentFont());

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Child rows use a single layout, so any non-null convertView can be reused as is.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.sidebar_subitem, null);
        }

        String sidebarSubitem = tipsterOptions.get(Tipster.LEVELS[childPosition]);

        TextView content = (TextView) convertView.findViewById(R.id.sidebar_subitem_text);
        content.setTypeface(fontsConfig.getContentFont());
        content.setText(sidebarSubitem);

        // last item underline
        int leftMargin = isLastChild ? 0 : 40;
        View sideBarItemUnderline = convertView.findViewById(R.id.sidebar_subitem_underline);
        RelativeLayout.LayoutParams underlineLayoutParams = (RelativeLayout.LayoutParams) sideBarItemUnderline.getLayoutParams();
        // The margin is set again on every bind because rows are recycled: the last child's
        // underline spans the full width, while the others are inset by 40dp, converted to pixels.
        underlineLayoutParams.setMargins(Res.dpToPx(context, leftMargin), 0, 0, 0);

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every tipster level row can be selected.
        return true;
    }
}
