/*
 * Private composable labels for the settings screen's buttons and confirmation dialogs. Each
 * non-empty function shows one localized string resource as Text, and its color and weight set its
 * emphasis: plain white, dimmed white, secondary, or bold red. The blank-content functions draw
 * nothing.
 */
package com.norteren.doevstream.feature.settings

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import com.norteren.doevstream.core.ui.theme.DoevColors
import com.norteren.doevstream.core.ui.theme.DoevRed

@Composable
private fun invokeAndroidCancel(modifier: Modifier) {
	// Takes the cancel label from the platform's android.R resources, not from the app's own
	// string tables.
	Text(
		stringResource(id = android.R.string.cancel),
		color = Color.White
	)
}
@Composable
private fun invokeBlankContentA() { }
@Composable
private fun invokeCommonCancel(modifier: Modifier) {
	// Uses the shared core UI cancel string at 70% white, so it reads as secondary next to a
	// full-white or red action.
	Text(
		stringResource(id = com.norteren.doevstream.core.ui.R.string.common_cancel),
		color = Color.White.copy(alpha = 0.7f)
	)
}
@Composable
private fun invokeDeleteAccount() {
	Text(
		stringResource(id = R.string.settings_delete_account),
		color = Color.White,
		fontWeight = FontWeight.SemiBold
	)
}
@Composable
private fun invokeBlankContentD() { }
@Composable
private fun invokeClearHistoryAction(modifier: Modifier) {
	// Bold red sets the confirm action of the clear-history dialog apart from its white title and
	// dimmed body.
	Text(
		stringResource(id = R.string.settings_clear_history_confirm_action),
		color = DoevRed,
		fontWeight = FontWeight.Bold
	)
}
@Composable
private fun invokeClearHistoryBody() {
	Text(
		stringResource(id = R.string.settings_clear_history_confirm_body),
		color = Color.White.copy(alpha = 0.7f)
	)
}
@Composable
private fun invokeClearHistoryTitle() {
	Text(
		stringResource(id = R.string.settings_clear_history_confirm_title),
		color = Color.White,
		fontWeight = FontWeight.SemiBold
	)
}
@Composable
private fun invokeBlankContentB() { }
@Composable
private fun invokeBlankContentC() { }
@Composable
private fun invokeMapStub(map: Map<*, *>) { }
@Composable
private fun invokeTraktConnect(modifier: Modifier) {
	Text(
		stringResource(id = R.string.settings_trakt_connect),
		color = Color.White
	)
}
@Composable
private fun invokeTraktDisconnect(modifier: Modifier) {
	Text(
		stringResource(id = R.string.settings_trakt_disconnect),
		color = DoevColors.TextSecondary
	)
}
