// Stand-in for the host's action event.
package com.intellij.openapi.actionSystem

class AnActionEvent
