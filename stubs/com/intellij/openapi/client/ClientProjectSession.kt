// Stand-in for the host's client session of a project.
package com.intellij.openapi.client

import com.intellij.openapi.project.Project

class ClientProjectSession(val project: Project)
