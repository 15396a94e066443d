package usage.ui

import app.model.AppInfoModel

// Publishes the loaded list to the screen's view model, then focuses the list.
internal suspend fun loadStats(viewModel: AppListViewModel, apps: List<AppInfoModel>) {
    viewModel.viewModel.appsFlow.value = apps
    viewModel.focusDelay()
}
