/*
 * Loads the current user's follows on first request and publishes them as DialogueUserItem rows,
 * with list paging switched off.
 */
package app.core.im.viewmodel

import androidx.lifecycle.MutableLiveData
import app.core.im.model.dialogue.DialogueList
import app.core.im.model.dialogue.DialogueUserItem
import app.list.ListState
import app.list.PagingListViewModel
import app.navigation.viewModelScope
import app.network.Http
import com.zenmerex.im.model.IMApi
import com.zenmerex.router.account.IAccount
import com.zenmerex.router.loadServer
import kotlinx.coroutines.launch

/**
 * The users the current user follows, to start a conversation with one of them.
 */
class EstablishDialogueViewModel : PagingListViewModel() {
    private val dialogues = MutableLiveData<DialogueList>()

    fun dialogueList(): MutableLiveData<DialogueList> {
        // The value stays null until a load succeeds. So a call made before then, after a failure,
        // or with no current user starts a new load.
        if (dialogues.value == null) load()
        return dialogues
    }

    private fun load() {
        val uid = loadServer(IAccount::class.java).fetchCurUser().value?.uid ?: return
        viewModelScope.launch {
            // Any failure is swallowed and nothing is posted; a null response or null list posts
            // an empty DialogueList.
            runCatching { Http.instance.createService(IMApi::class.java).getFollows(uid) }.onSuccess { follows ->
                dialogues.value = DialogueList(follows?.data?.lists.orEmpty().map { DialogueUserItem(it) })
            }
        }
    }

    override val pagingState: ListState get() = ListState().apply { enabled = false }
}
