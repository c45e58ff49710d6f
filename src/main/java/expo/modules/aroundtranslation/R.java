package expo.modules.aroundtranslation;

public final class R {

    private R() {
    }
}
