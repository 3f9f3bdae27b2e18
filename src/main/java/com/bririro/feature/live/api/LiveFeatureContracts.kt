package com.bririro.feature.live.api
