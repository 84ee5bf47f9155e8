/* Page side of the SDK bridge: bridge.exec(service, action, params, callback) calls a native service through
   prompt("...", "bridge_exec:[service,action,callbackId,async]"); results of async actions are fetched with
   prompt("", "bridge_poll:"), which returns queued bridge.callbackFromNative(...) statements. Each callback gets
   the result {status, message, keepCallback}; status 1 is OK and message is the service's answer. */
var bridge = (function () {
	var callbacks = {}, seq = 0, timer = null, readyFns = [], nativeReady = false;
	function poll() {
		var js = prompt("", "bridge_poll:");
		if (js) {
			eval(js);
		}
		if (!Object.keys(callbacks).length && timer) {
			clearInterval(timer);
			timer = null;
		}
	}
	function channel(onFire) {
		return { fire: onFire };
	}
	var channels = {
		onNativeReady: channel(function () {
			nativeReady = true;
			while (readyFns.length) {
				readyFns.shift()();
			}
		}),
		onDestroy: channel(function () {
			callbacks = {};
		})
	};
	return {
		exec: function (service, action, params, callback) {
			var id = service + (seq++);
			var answer = prompt(JSON.stringify(params || {}), "bridge_exec:" + JSON.stringify([service, action, id, true]));
			var result = answer ? JSON.parse(answer) : { status: 5, message: "no answer" };
			if (result.status === 0 && result.keepCallback) {
				callbacks[id] = callback || function () {};
				if (!timer) {
					timer = setInterval(poll, 100);
				}
			} else if (callback) {
				callback(result);
			}
			return result;
		},
		callbackFromNative: function (id, result) {
			var cb = callbacks[id];
			if (!result.keepCallback) {
				delete callbacks[id];
			}
			if (cb) {
				cb(result);
			}
		},
		fireDocumentEvent: function (name, data) {
			var e = document.createEvent("Events");
			e.initEvent(name, false, false);
			for (var k in (data || {})) {
				e[k] = data[k];
			}
			document.dispatchEvent(e);
		},
		require: function (name) {
			return name === "bridge/channel" ? channels : null;
		},
		ready: function (fn) {
			if (nativeReady || window._nativeReady) {
				fn();
			} else {
				readyFns.push(fn);
			}
		},
		/* The service's answer inside a result: {success, code, msg, data}. */
		answer: function (result) {
			return result && result.status === 1 && result.message ? result.message : { success: false, msg: "调用失败" };
		},
		show: function (id, text) {
			document.getElementById(id).textContent = text;
		}
	};
})();
