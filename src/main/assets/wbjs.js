(function (config) {
    if (window.WeiboJSBridge) {
        return;
    }
    var queue = [];
    var callbacks = {};
    var listeners = {};
    var seq = 0;
    function notify(url) {
        var frame = document.createElement('iframe');
        frame.style.display = 'none';
        frame.src = url;
        document.documentElement.appendChild(frame);
        setTimeout(function () { document.documentElement.removeChild(frame); }, 0);
    }
    function send(type, action, params, callback) {
        var id = '';
        if (callback) {
            seq = seq + 1;
            id = 'cb_' + seq + '_' + new Date().getTime();
            callbacks[id] = callback;
        }
        queue.push({ __msg_type: type, __callback_id: id, action: action, params: params || {} });
        notify('wbjsbridge://bridge_invoke_message');
    }
    window.WeiboJSBridge = {
        config: config || {},
        invoke: function (action, params, callback) { send('call', action, params, callback); },
        on: function (eventName, listener) { listeners[eventName] = listener; send('register', eventName, {}, null); },
        off: function (eventName) { delete listeners[eventName]; send('unregister', eventName, {}, null); },
        _messageQueue: function () {
            var data = JSON.stringify(queue);
            queue = [];
            notify('wbjsbridge://bridge_transfer_data/SCENE_MESSAGEQUEUE&' + btoa(unescape(encodeURIComponent(data))));
        },
        _handleMessage: function (message) {
            if (message.__msg_type === 'callback') {
                var callback = callbacks[message.__callback_id];
                if (callback) {
                    delete callbacks[message.__callback_id];
                    callback(message.params, !message.failed, message.status);
                }
            } else if (message.__msg_type === 'event') {
                var listener = listeners[message.__event_name];
                if (listener) {
                    listener(message.params);
                }
            }
        }
    };
    var readyEvent = document.createEvent('Events');
    readyEvent.initEvent('WeiboJSBridgeReady', false, false);
    document.dispatchEvent(readyEvent);
})