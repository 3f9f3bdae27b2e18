package com.bririro.core.ui.theme

import androidx.compose.ui.graphics.Color

// Capitalised spellings that some screens import. They live apart from Colors.kt because on the JVM
// `Primary` and `primary` would both compile to getPrimary() in one file class.

val Primary: Color get() = primary
val OnSurface: Color get() = onSurface
val OnSurfaceDim: Color get() = onSurfaceDim
val SurfaceElevated: Color get() = surfaceElevated
