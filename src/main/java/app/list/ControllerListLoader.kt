/*
 * Fixes DataLoader to take a ListState and return cell items.
 */
package app.list

import app.recycler.BaseItem

interface ControllerListLoader : DataLoader<List<BaseItem<*>>, ListState>
