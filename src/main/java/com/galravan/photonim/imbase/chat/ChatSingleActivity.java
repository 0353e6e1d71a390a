/*
 * One-to-one chat screen built on ChatBaseActivity. It labels each message as self or peer by
 * comparing the sender with the host's user name, and opens the single-chat detail route for
 * chatWith.
 */
package com.galravan.photonim.imbase.chat;

import com.galravan.photon.im.PhotonIMMessage;
import com.zenmerex.router.RouteSyntheticsKt;
import com.zenmerex.router.im.IIm;

import app.im.helper.ImManager;

public class ChatSingleActivity extends ChatBaseActivity {

    // Messages sent by the current user get the own label, all others the peer's.
    @Override
    public String getSenderLabel(PhotonIMMessage message) {
        ImManager.ImHost host = ImManager.getInstance().getHost();
        // With no host the name is empty, so only a message whose from is also empty gets
        // selfLabel.
        String userName = host != null ? host.getUserName() : "";
        return message.from.equals(userName) ? selfLabel : peerLabel;
    }

    @Override
    public void openChatDetail() {
        RouteSyntheticsKt.loadServer(this, IIm.class).startSingleChatDetail(chatWith);
    }

    @Override
    public boolean isGroupChat() {
        return false;
    }
}
