package com.lanbetec.opt
