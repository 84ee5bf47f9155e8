package sky.aoshi.app.uc;

/*
 * 记住，如果使用资源混淆的话，这个类是谁都不能去动的
 */
public final class R {
}
