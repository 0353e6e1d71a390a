/*
 * Thin subclass of ChatItemBase whose constructor passes the data list, the three left-row
 * listeners and the person-card flag straight to the base constructor.
 */
package chat.item;

import app.core.im.base.util2.adapter.ChatItemBase;

import java.util.List;

public class ChatLeftItemHolder extends ChatItemBase {

    public ChatLeftItemHolder(List datas, ChatNormalLeftItem.LocalFileListener localFileListener,
            ChatNormalLeftItem.ChatTypeListener chatTypeListener,
            ChatNormalLeftItem.FallbackListener fallbackListener,
            boolean isPersonCard) {
        super(datas, localFileListener, chatTypeListener, fallbackListener, isPersonCard);
    }
}
