package com.elnodex.habittracker.utils
