/*
 * Has no members. DefaultBarrageController casts the builder's instance to DefaultBarrageView to
 * reach its danmaku widget.
 */
package app.barrage

interface BarrageView
