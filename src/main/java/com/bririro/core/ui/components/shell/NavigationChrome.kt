/*
 * Two navigation chrome choices: Rail or TopBar.
 */
package com.bririro.core.ui.components.shell

enum class NavigationChrome {
    Rail,
    TopBar
}
