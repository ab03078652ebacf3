package com.galsavik.crack.main.view.rewardsActivity

import androidx.appcompat.app.AppCompatActivity

class SubmitQuestionActivity : AppCompatActivity()
