// Stand-in for the Matisse fork that the app was built with (not served): a plain picker screen over
// the device's media library.
package com.zhihu.matisse.listener;

import com.zhihu.matisse.internal.entity.Item;
import com.zhihu.matisse.internal.model.SelectedItemCollection;

public interface SelectionDelegate {
    /** The message shown when a selection limit is reached. */
    String getCause(SelectedItemCollection.MaxItemReach maxReach);

    /** A video longer than the allowed length was tapped; isDontShow is the alert's setting. */
    void onTapItem(Item item, Boolean isDontShow);
}
