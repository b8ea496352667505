// MRAID bridge of the banner page. window.mraid is what the ad calls; its calls reach the SDK as
// mraid:// URLs. window.mraidbridge is what the SDK calls (JsCommandBuilder).
(function () {
    var properties = {};
    var listeners = {};

    function callNative(command, name, value) {
        window.location.href = 'mraid://' + command + '?' + name + '=' + encodeURIComponent(value);
    }

    function fire(event, args) {
        (listeners[event] || []).forEach(function (listener) {
            listener.apply(null, args);
        });
    }

    function keep(name) {
        return function () {
            properties[name] = Array.prototype.slice.call(arguments);
        };
    }

    window.mraid = {
        getVersion: function () {
            return '2.0';
        },
        getState: function () {
            return properties.state ? properties.state[0] : 'default';
        },
        isViewable: function () {
            return properties.isViewable ? properties.isViewable[0] : false;
        },
        open: function (url) {
            callNative('open', 'url', url);
        },
        playVideo: function (url) {
            callNative('playVideo', 'url', url);
        },
        addEventListener: function (event, listener) {
            (listeners[event] = listeners[event] || []).push(listener);
            callNative('addEventListener', 'event', event);
        }
    };

    window.mraidbridge = {
        customData: %@,
        setSize: keep('size'),
        setMaxSize: keep('maxSize'),
        setMinSize: keep('minSize'),
        setPlacement: keep('placement'),
        setScreenSize: keep('screenSize'),
        setCurrentPosition: keep('currentPosition'),
        setDefaultPosition: keep('defaultPosition'),
        setState: keep('state'),
        setEnv: keep('env'),
        nativeCallComplete: keep('lastCompleted'),
        setIsViewable: function (viewable) {
            properties.isViewable = [viewable];
            fire('viewableChange', [viewable]);
        },
        setExposure: function (percent) {
            fire('exposureChange', [percent]);
        },
        notifyReadyEvent: function () {
            fire('ready', []);
        },
        // Fetches the ad into the ad's area. A failure is reported with a LorlevikErrorCode
        // number: 1 no ads (an empty answer), 5 server error, 2 network error.
        loadAd: function (url, userAgent, locale, extras, debug) {
            var request = new XMLHttpRequest();
            request.open('GET', extras ? url + '&' + extras : url);
            request.onload = function () {
                if (request.status === 200 && request.responseText.trim() === '') {
                    window.location.href = 'lorlevik://failure?code=1';
                } else if (request.status === 200) {
                    var area = document.getElementById('lorlevik-ad');
                    area.appendChild(document.createRange().createContextualFragment(request.responseText));
                } else {
                    window.location.href = 'lorlevik://failure?code=5';
                }
            };
            request.onerror = function () {
                window.location.href = 'lorlevik://failure?code=2';
            };
            request.send();
        }
    };
})();
