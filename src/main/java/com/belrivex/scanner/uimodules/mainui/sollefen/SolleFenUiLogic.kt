package com.belrivex.scanner.uimodules.mainui.sollefen

import android.view.ViewGroup
import app.home.MainFragment
import app.main.ActivityTask
import app.sollefen.ui.GalreRaCard
import app.sollefen.ui.LoadingDotsCard
import app.sollefen.ui.SolleFenCard
import app.sollefen.ui.TrashCleanCard
import app.sollefen.ui.WifiSecurityCard
import com.belrivex.scanner.uimodules.mainui.AppMainActivity
import java.util.Vector

/**
 * The status cards at the top of the main page. Each refresh reads every card's state, shows the
 * available card in the worst health (the first one on a tie) in the container, and tells the
 * listeners; until the first refresh a loading card stands there.
 */
class SolleFenUiLogic(
    activity: AppMainActivity,
    fragment: MainFragment,
    private val container: ViewGroup
) : ActivityTask(activity) {

    /** Health of a function, from good to bad; compare with >= Bad for danger. */
    enum class HealthLevel {
        Great,
        General,
        Bad
    }

    interface Listener {
        fun onItemsChanged() {}
    }

    private val listeners = ArrayList<Listener>()
    private val cards = Vector<SolleFenCard>()
    private val loadingCard = LoadingDotsCard(activity, fragment)
    private var selectedCard: SolleFenCard? = null

    init {
        cards.add(TrashCleanCard(activity, fragment))
        cards.add(WifiSecurityCard(activity, fragment))
        cards.add(GalreRaCard(activity, fragment))
        loadingCard.attachView(container)
    }

    fun addListener(listener: Listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener)
        }
    }

    fun removeListener(listener: Listener) {
        listeners.remove(listener)
    }

    /** Every card (also those not shown at the top), for the entry grid's red dots. */
    fun getCards(): Vector<SolleFenCard>? = cards

    /** The card shown at the top, or null while loading. */
    fun getSelectedCard(): SolleFenCard? = selectedCard

    override fun refresh() {
        super.refresh()
        reload()
    }

    override fun update() {
        super.update()
        reload()
    }

    private fun reload() {
        if (!activity.available()) {
            return
        }
        for (card in cards) {
            card.refreshState()
        }
        var chosen: SolleFenCard? = null
        for (card in cards) {
            if (!card.isAvailable()) {
                continue
            }
            if (chosen == null || card.getHealthLevel() > chosen.getHealthLevel()) {
                chosen = card
            }
        }
        val previous = selectedCard
        if (chosen != null && chosen !== previous) {
            previous?.detachView(container)
            loadingCard.detachView(container)
            selectedCard = chosen
            chosen.attachView(container)
        } else {
            chosen?.refreshDisplay()
        }
        for (listener in ArrayList(listeners)) {
            listener.onItemsChanged()
        }
    }
}
