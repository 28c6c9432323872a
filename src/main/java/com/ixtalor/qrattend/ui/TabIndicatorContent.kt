/*
 * Draws the tab row's selection indicator in primaryBlue, moved by tabIndicatorOffset under the
 * tab whose index selectedTab holds.
 */
package com.ixtalor.qrattend.ui

import androidx.compose.material3.TabPosition
import androidx.compose.material3.TabRowDefaults
import androidx.compose.material3.TabRowDefaults.tabIndicatorOffset
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.Modifier

@Composable
internal fun TabIndicatorContent(
    tabPositions: List<TabPosition>,
    selectedTab: MutableIntState
) {
    // selectedTab.intValue must be a valid index into tabPositions, or the list access throws an
    // IndexOutOfBoundsException.
    TabRowDefaults.Indicator(
        modifier = Modifier.tabIndicatorOffset(
            tabPositions[selectedTab.intValue]
        ), color = primaryBlue
    )
}
