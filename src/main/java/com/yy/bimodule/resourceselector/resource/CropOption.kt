package com.yy.bimodule.resourceselector.resource

import java.io.Serializable

/** How a picker crops what is picked (kept for the picker). */
class CropOption : Serializable
