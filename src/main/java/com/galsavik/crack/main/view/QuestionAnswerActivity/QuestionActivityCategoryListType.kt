/*
 * Gives Gson the full generic type ArrayList<Category?>? for deserializing category lists.
 */
package com.galsavik.crack.main.view.QuestionAnswerActivity

import com.google.gson.reflect.TypeToken
import com.galsavik.crack.data.model.categoryModels.Category

import java.util.ArrayList

class QuestionActivityCategoryListType : TypeToken<ArrayList<Category?>?>()
