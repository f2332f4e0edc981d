package com.yy.bimodule.resourceselector.resource

import java.io.Serializable

/** How the resource pickers lay out their grids: spanCount columns. */
class ResourceConfig(var spanCount: Int = 4) : Serializable
