// Stand-in for the host's C++ workspace listener.
package com.jetbrains.cidr.lang.workspace

interface OCWorkspaceListener {
  fun workspaceInitializationFinished(success: Boolean)

  fun selectedResolveConfigurationChanged()

  fun workspaceChanged(event: OCWorkspaceEvent)

  class OCWorkspaceEvent
}
