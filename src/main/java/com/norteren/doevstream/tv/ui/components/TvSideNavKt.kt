/*
 * Renders a full-height navigation rail with one item per entry in navItems, highlighting an item
 * when the current destination or any parent graph has that screen's route. A click navigates
 * through the given NavController, pops back to the graph's start destination, saves the popped
 * screens' state and restores any state saved earlier for the target, so each tab keeps its own
 * history. A null selected destination leaves every item unselected.
 */
package com.norteren.doevstream.tv.ui.components

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationRail
import androidx.compose.material3.NavigationRailItem
import androidx.compose.material3.NavigationRailItemDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.navigation.NavDestination.Companion.hierarchy
import androidx.navigation.NavGraph.Companion.findStartDestination
import com.norteren.doevstream.tv.navigation.TvScreen

/**
 * TvSideNav destructures each entry into screen, icon and label in that order, so the arguments
 * here must keep the order of TvNavItem's components.
 */
private val navItems = listOf(
    TvNavItem(TvScreen.Home, Icons.Filled.Home, "Home"),
    TvNavItem(TvScreen.Search, Icons.Filled.Search, "Search"),
)

/**
 * Left sidebar navigation for the TV shell.
 */
@Composable
fun TvSideNav(
    navigate: NavController,
    selected: NavDestination?,
    modifier: Modifier = Modifier,
) {
    NavigationRail(
        modifier = modifier.fillMaxHeight(),
        containerColor = Color(0xFF0A0A0A),
        contentColor = Color.White,
    ) {
        Spacer(Modifier.height(48.dp))
        navItems.forEach { (screen, icon, label) ->
            // Selected when the current destination or one of its parents is this screen.
            val isSelected = selected?.hierarchy?.any { it.route == screen.route } == true
            NavigationRailItem(
                selected = isSelected,
                onClick = {
                    navigate.navigate(screen.route) {
                        // Popping to the start destination keeps the back stack from growing with
                        // each tab switch, and saveState keeps the state of the screens popped
                        // off.
                        popUpTo(navigate.graph.findStartDestination().id) {
                            saveState = true
                        }
                        // launchSingleTop stops a second copy of the screen from being pushed when
                        // it is already on top, for example when Home is pressed twice.
                        launchSingleTop = true
                        // restoreState brings back the state saved by an earlier saveState for
                        // this route, such as a Search screen's contents after a visit to Home.
                        restoreState = true
                    }
                },
                icon = {
                    Icon(
                        imageVector = icon,
                        contentDescription = label,
                        modifier = Modifier.size(28.dp),
                    )
                },
                label = {
                    Text(
                        text = label,
                        fontSize = 11.sp,
                        maxLines = 1,
                    )
                },
                alwaysShowLabel = true,
                colors = NavigationRailItemDefaults.colors(
                    selectedIconColor = Color(0xFFE50914),
                    selectedTextColor = Color(0xFFE50914),
                    unselectedIconColor = Color(0xFFB3B3B3),
                    unselectedTextColor = Color(0xFFB3B3B3),
                    indicatorColor = Color(0xFF2A2A2A),
                ),
            )
            Spacer(Modifier.height(4.dp))
        }
    }
}
